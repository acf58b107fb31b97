package com.zebra.eventinjectionservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the binder interface of Zebra's remote display service (the vendor's companion
 * app is not here): authenticate and close, each answering a boolean. Stub is the service side,
 * asInterface gives the local object in-process or a proxy over the binder otherwise.
 */
public interface IRemoteDisplayService extends IInterface {

    boolean authenticate() throws RemoteException;

    boolean close() throws RemoteException;

    void suppressPopup(boolean suppress) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteDisplayService {
        private static final String DESCRIPTOR = "com.zebra.eventinjectionservice.IRemoteDisplayService";
        static final int TRANSACTION_authenticate = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_suppressPopup = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteDisplayService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteDisplayService) {
                return (IRemoteDisplayService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_authenticate || code == TRANSACTION_close) {
                data.enforceInterface(DESCRIPTOR);
                boolean result = code == TRANSACTION_authenticate ? authenticate() : close();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            if (code == TRANSACTION_suppressPopup) {
                data.enforceInterface(DESCRIPTOR);
                suppressPopup(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRemoteDisplayService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private boolean call(int code, int... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (int arg : args) {
                        data.writeInt(arg);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return code != TRANSACTION_suppressPopup && reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean authenticate() throws RemoteException {
                return call(TRANSACTION_authenticate);
            }

            @Override
            public boolean close() throws RemoteException {
                return call(TRANSACTION_close);
            }

            @Override
            public void suppressPopup(boolean suppress) throws RemoteException {
                call(TRANSACTION_suppressPopup, suppress ? 1 : 0);
            }
        }
    }
}
