/*
 * Defines the ten calls a bound client can make on the bridge, along with the Binder Stub that
 * turns incoming transactions into those calls. A caller writes the interface descriptor, then the
 * arguments. onTransact checks the descriptor, unpacks the arguments in the same order and calls
 * the abstract method a subclass implements. It then writes a no-exception marker followed by any
 * result. Parcelable arguments arrive behind an int flag so that null can be passed, and codes not
 * handled here fall through to Binder's default handling.
 */
package io.esper.dpcbridge;

public interface IDPCBridgeInterface extends android.os.IInterface
{

    abstract class Stub extends android.os.Binder implements io.esper.dpcbridge.IDPCBridgeInterface
    {
        /**
         * Token each transaction must carry; enforceInterface rejects a parcel whose leading token
         * differs, and INTERFACE_TRANSACTION replies with it.
         */
        private static final java.lang.String DESCRIPTOR = "io.esper.dpcbridge.IDPCBridgeInterface";

        /**
         * Codes are positional: a caller must send the same number for each method, so renumbering
         * breaks any client built against these values.
         */
        static final int TRANSACTION_setPayload = 1;
        static final int TRANSACTION_reset = 2;
        static final int TRANSACTION_checkPermission = 3;
        static final int TRANSACTION_setConfig = 4;
        static final int TRANSACTION_applyPolicy = 5;
        static final int TRANSACTION_setProperty = 6;
        static final int TRANSACTION_isActive = 7;
        static final int TRANSACTION_reportStatus = 8;
        static final int TRANSACTION_sendKeyEvent = 9;
        static final int TRANSACTION_sendMotionEvent = 10;

        public Stub()
        {
            // Registers this object as the local implementation, so queryLocalInterface with this
            // descriptor in the same process returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException

        {
            switch (code)
            {
                // Answers the standard Binder descriptor query without enforcing the interface
                // token.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setPayload:
                {
                    data.enforceInterface(DESCRIPTOR);
                    io.esper.dpcbridge.DpcPayload _arg0;
                    // A leading 0 means the caller passed null; any other value means a DpcPayload
                    // follows and is read through its CREATOR.
                    if ((0 != data.readInt())) {
                        _arg0 = io.esper.dpcbridge.DpcPayload.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.setPayload(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reset:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.reset();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkPermission:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.checkPermission(_arg0);
                    reply.writeNoException();
                    // Booleans go back as an int, 1 for true and 0 for false, written after the
                    // no-exception marker so the caller reads the status first.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_setConfig:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // The three strings are read in argument order, and a null string sent by the
                    // caller arrives here as null.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    this.setConfig(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_applyPolicy:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    this.applyPolicy(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setProperty:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.setProperty(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isActive:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isActive();
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_reportStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    io.esper.dpcbridge.BridgeStatus _arg0;
                    // Uses the same null-flag scheme as setPayload; the BridgeStatus fields are
                    // read in the order its writeToParcel writes them.
                    if ((0 != data.readInt())) {
                        _arg0 = io.esper.dpcbridge.BridgeStatus.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.reportStatus(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendKeyEvent:
                {
                    data.enforceInterface(DESCRIPTOR);
                    android.view.KeyEvent _arg0;
                    // Input events are rebuilt by the platform KeyEvent and MotionEvent creators
                    // after the same non-zero presence flag.
                    if ((0 != data.readInt())) {
                        _arg0 = android.view.KeyEvent.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.sendKeyEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendMotionEvent:
                {
                    data.enforceInterface(DESCRIPTOR);
                    android.view.MotionEvent _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = android.view.MotionEvent.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.sendMotionEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder, which handles its own system codes and returns false for
            // the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The Stub is its own Binder, so a client holding this object gets it back unchanged.
         */
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
    }

    void setPayload(io.esper.dpcbridge.DpcPayload server_req);
    void reset();
    boolean checkPermission(java.lang.String permission);
    void setConfig(java.lang.String config, java.lang.String policy, java.lang.String value);
    void applyPolicy(java.lang.String policyname, java.lang.String policy, java.lang.String payload);
    void setProperty(java.lang.String name, java.lang.String value);
    boolean isActive();
    void reportStatus(io.esper.dpcbridge.BridgeStatus status);
    void sendKeyEvent(android.view.KeyEvent event);
    void sendMotionEvent(android.view.MotionEvent event);
}
