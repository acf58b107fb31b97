/*
 * Declares a Binder interface with two calls, getConfig and setConfig, each carrying a version
 * number and an interface name. Stub.asInterface turns an IBinder into an IEthernetConfig,
 * returning the local object when the binder has one and otherwise a Proxy. The Proxy writes each
 * call into a Parcel and sends it with transact. When transact returns false and a default
 * implementation has been set, the Proxy forwards the call to that implementation instead.
 */
package net.talneren;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEthernetConfig extends IInterface {

    EthernetConfig getConfig(int version, String iface) throws RemoteException;

    void setConfig(int version, String iface, EthernetConfig ethernetconfig) throws RemoteException;

    abstract class Stub extends Binder implements IEthernetConfig {
        public static IEthernetConfig getDefaultImpl() {
            return net.talneren.IEthernetConfig.Stub.Proxy.sDefaultImpl;
        }

        /**
         * Returns null for a null binder. The descriptor passed to queryLocalInterface must equal
         * the token the Proxy writes, or the local lookup fails and every call goes through a
         * Proxy.
         */
        public static IEthernetConfig asInterface(android.os.IBinder binder) {
            if (binder == null) {
                return null;
            }
            android.os.IInterface iIn = binder.queryLocalInterface("io.esper.foundationsdk.ethernet.IEthernetConfigService");
            if (iIn != null && iIn instanceof IEthernetConfig) {
                return (IEthernetConfig) iIn;
            }
            return new net.talneren.IEthernetConfig.Stub.Proxy(binder);
        }

        private static class Proxy implements IEthernetConfig {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            /**
             * Stays null unless assigned elsewhere, and getDefaultImpl simply returns it.
             */
            public static IEthernetConfig sDefaultImpl;

            @Override
            public EthernetConfig getConfig(int version, String iface) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                EthernetConfig _result = null;

                try {
                    _data.writeInterfaceToken("io.esper.foundationsdk.ethernet.IEthernetConfigService");

                    _data.writeInt(version);
                    _data.writeString(iface);
                    // Code 2 here and code 3 in setConfig identify the two methods and must match
                    // the codes the remote side dispatches on.
                    boolean _status = remote.transact(2, _data, _reply, 0);
                    if (!_status && net.talneren.IEthernetConfig.Stub.getDefaultImpl() != null) {
                        _result = net.talneren.IEthernetConfig.Stub.getDefaultImpl().getConfig(version, iface);
                    } else {
                        // Rethrows any exception the service wrote into the reply before the
                        // result is read.
                        _reply.readException();

                        // A zero int means a null result. Otherwise the Parcel-reading
                        // EthernetConfig constructor reads the fields and throws
                        // IllegalArgumentException if they form an incomplete config.
                        int _temp = _reply.readInt();
                        if (_temp != 0) {
                            _result = EthernetConfig.CREATOR.createFromParcel(_reply);
                        } else {
                            _result = null;
                        }

                    }

                } finally {
                    // Both parcels are recycled in finally so they return to the pool even when
                    // transact or parsing throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }


            @Override
            public void setConfig(int version, String iface, EthernetConfig ethernetconfig) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.esper.foundationsdk.ethernet.IEthernetConfigService");
                    _data.writeInt(version);
                    _data.writeString(iface);
                    // Writes the same null marker that getConfig reads: 1 followed by the
                    // flattened config, or 0 alone.
                    if (ethernetconfig != null) {
                        _data.writeInt(1);
                        ethernetconfig.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = remote.transact(3, _data, _reply, 0);
                    if (!_status && net.talneren.IEthernetConfig.Stub.getDefaultImpl() != null) {
                        net.talneren.IEthernetConfig.Stub.getDefaultImpl().setConfig(version, iface, ethernetconfig);
                        return;
                    }
                    _reply.readException();


                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
