package app.shellcommand;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface to interact with the shell server
 */
public interface ShellCommand extends IInterface {
    /**
     * Queries the status from the shell server.
     *
     * @throws RemoteException if any communication failure
     */
    String getStatus() throws RemoteException;

    /**
     * Executes a single command on the shell server.
     *
     * @param command  the command to execute
     * @param timeout  the timeout passed to the shell server
     * @param toCancel the cancellation token passed to the shell server
     * @return The output returned by the shell server
     * @throws RemoteException if any communication failure
     */
    String executeCommand(String command, long timeout, String toCancel) throws RemoteException;

    /**
     * Installs the APK over the installed package, allowing a lower version code.
     *
     * @return null on success, else the shell server's output
     */
    default String installAllowingDowngrade(String packageName, long versionCode, String apkPath)
            throws RemoteException {
        String output = executeCommand("pm install -r -d " + apkPath, 120_000L, packageName);
        return output != null && output.contains("Success") ? null : String.valueOf(output);
    }

    /**
     * Binder stub of the ShellCommand interface, with the proxy
     * implementation in Stub.Proxy
     */
    abstract class Stub extends Binder implements ShellCommand {

        /**
         * Cast an IBinder object into a ShellCommand interface, generating a
         * proxy if needed.
         */
        public static ShellCommand asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder in the same process returns its local object, which is used directly
            // without parceling.
            android.os.IInterface iin = obj.queryLocalInterface("io.esper.supervisorshell.ShellCommandInterface");
            if (iin instanceof ShellCommand) {
                return (ShellCommand) iin;
            }
            // Otherwise calls go through a Proxy that marshals the arguments across processes.
            return new Proxy(obj);
        }

        /**
         * This is an accessor to the default implementation of the interface.
         */
        public static ShellCommand getDefaultImpl() {
            // Null until Proxy.sDefaultImpl is assigned. Once set, it serves calls the remote side
            // did not handle.
            return Proxy.sDefaultImpl;
        }

        /**
         * The proxy implementation of this interface
         */

        private static class Proxy implements ShellCommand {
            /**
             * The default implementation of this interface
             */
            public static ShellCommand sDefaultImpl;

            /**
             * The remote object
             */
            private IBinder remote;

            /**
             * Initialize with the remote object.
             */
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public String executeCommand(String command, long timeout, String toCancel)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    // The token must match the server's descriptor. Arguments are written as
                    // command, timeout, toCancel, and the server must read them in that order.
                    _data.writeInterfaceToken("io.esper.supervisorshell.ShellCommandInterface");
                    _data.writeString(command);
                    _data.writeLong(timeout);
                    _data.writeString(toCancel);
                    // Flags 0 make this a blocking two-way call. A false result means the code was
                    // not handled, and the default implementation is used if one is set.
                    boolean _status = remote.transact(Stub.TRANSACTION_executeCommand, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().executeCommand(command, timeout, toCancel);
                    }

                    // Rethrows any exception the server wrote into the reply, before the result
                    // string is read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Both parcels are recycled on every path, including the early return to the
                    // default implementation.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("io.esper.supervisorshell.ShellCommandInterface");
                    boolean _status = remote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getStatus();
                    }

                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;

            }
        }

        /**
         * Codes follow method order starting at FIRST_CALL_TRANSACTION. Both sides must agree, so
         * renumbering breaks calls.
         */
        static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_executeCommand = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }
}
