package com.ralrilin.systemcalls;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the supervisor companion's system-calls service, which reports system
 * information (such as the open sockets) that the agent cannot read itself.
 */
public interface SystemCalls extends IInterface {
    /** Local-side IPC implementation stub class. */
    public abstract static class SystemCallsStub extends android.os.Binder implements com.ralrilin.systemcalls.SystemCalls {
        private static final String DESCRIPTOR = "com.ralrilin.systemcalls.SystemCalls";

        /** Construct the stub and attach it to the interface. */
        public SystemCallsStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the binder lives in this process, else a proxy that parcels each call. */
        public static com.ralrilin.systemcalls.SystemCalls asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof com.ralrilin.systemcalls.SystemCalls) {
                return (com.ralrilin.systemcalls.SystemCalls) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_getSystemInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getSystemInfo();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.ralrilin.systemcalls.SystemCalls {
            private final android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getSystemInfo() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSystemInfo, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_getSystemInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /** System information from the supervisor, such as the list of open ports. */
    public String getSystemInfo() throws RemoteException;
}
