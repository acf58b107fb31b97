/*
 * Defines a Binder interface with four getters and the Stub that serves them: an incoming
 * transaction code selects one abstract getter, and the Stub checks the caller's interface token
 * and writes the result into the reply parcel. A concrete subclass of Stub supplies the values.
 */
package app.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import io.esper.eeabridge.LocationData;

public interface EeaDpcBridge extends IInterface {
    /** Local-side IPC implementation stub class. */
    abstract class Stub extends Binder implements EeaDpcBridge
    {
        /**
         * Token checked by enforceInterface on every call except INTERFACE_TRANSACTION; a caller
         * that did not write this exact string first is rejected with a SecurityException.
         */
        private static final String DESCRIPTOR = "io.esper.os.agent.EeaDpcBridgeInterface";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registers this object under the descriptor, so a queryLocalInterface lookup in the
            // same process returns the Stub itself without going through parcels.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override public IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            String descriptor = DESCRIPTOR;
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getTimestamp:
                {
                    data.enforceInterface(descriptor);
                    long _result = this.getTimestamp();
                    // The no-exception header goes before the value because the reading side
                    // parses the header first and then the result.
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getVersionCode:
                {
                    data.enforceInterface(descriptor);
                    int _result = this.getVersionCode();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getVersionName:
                {
                    data.enforceInterface(descriptor);
                    String _result = this.getVersionName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getBridge:
                {
                    data.enforceInterface(descriptor);
                    LocationData _result = this.getBridge();
                    reply.writeNoException();
                    // A leading int flag tells the reader whether a LocationData follows: 1 and
                    // then the parcelled object, or 0 for null with nothing after it.
                    if ((_result!=null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }

                default:
                {
                    // Unknown codes go to Binder, which handles its own system transactions and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }

            }
        }
    }

    long getTimestamp();

    int getVersionCode();

    String getVersionName();

    LocationData getBridge();

    /**
     * Codes are matched by value, not by declaration order, so getTimestamp is 3 although it is
     * declared first; both sides of the connection must use these numbers.
     */
    static final int TRANSACTION_getVersionCode = 1;
    static final int TRANSACTION_getVersionName = 2;
    static final int TRANSACTION_getTimestamp = 3;
    static final int TRANSACTION_getBridge = 4;

}
