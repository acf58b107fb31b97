/*
 * Defines a two-call binder contract and its client side. asInterface turns a raw IBinder into
 * either the in-process implementation or a proxy that packs each call into a Parcel and sends it
 * with transact. Both proxy methods write the same interface token and then the two ints in
 * argument order, and the receiving side must read them in that order. When transact returns false
 * and a default implementation has been set, the call goes to that default instead.
 */
package device.sdk.service.navigation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the navigation bar service.
 */
public interface NavigationBarManager extends IInterface {

  void setDisabled(int which, int disable) throws
      RemoteException;

  boolean isDisabled(int which, int disable) throws
      RemoteException;

  abstract class NavigationBarManagerStub extends Binder implements NavigationBarManager {

    static public NavigationBarManager getDefaultImpl() {
      return NavigationBarManagerStub.NavigationBarManagerProxy.sDefaultImpl;
    }

    /**
     * Returns null for a null binder. If the binder is local and its interface implements this
     * type, that object is returned directly so calls skip marshalling; otherwise a new proxy is
     * created on every call.
     */
    public static NavigationBarManager asInterface(IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      // This descriptor must equal the interface token that both proxy methods write, or the local
      // lookup and the remote token check will not match.
      IInterface iin = obj.queryLocalInterface("io.esper.foundationsdk.systemui.INavigationBarManager");
      if (((iin != null) && (iin instanceof NavigationBarManager))) {
        return ((NavigationBarManager) iin);
      }
      return new NavigationBarManagerStub.NavigationBarManagerProxy(obj);
    }

    private static class NavigationBarManagerProxy implements NavigationBarManager {

      /**
       * Stays null unless it is assigned from outside this class; it is read through
       * getDefaultImpl only after transact has returned false.
       */
      public static NavigationBarManager sDefaultImpl;
      private IBinder remote;

      NavigationBarManagerProxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public void setDisabled(int which, int disable) throws
          RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("io.esper.foundationsdk.systemui.INavigationBarManager");
          _data.writeInt(which);
          _data.writeInt(disable);
          // Flag 0 makes a blocking two-way call. On the fallback path the method returns before
          // the reply is read, and the finally block still recycles both parcels.
          if ((!remote.transact(
              NavigationBarManagerStub.TRANSACTION_setDisabled, _data, _reply, 0))
              && (NavigationBarManagerStub.getDefaultImpl() != null)) {
            NavigationBarManagerStub.getDefaultImpl().setDisabled(which, disable);
            return;
          }
          // Rethrows any exception the remote side wrote into the reply before any result is read.
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean isDisabled(int which, int disable) throws
          RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken("io.esper.foundationsdk.systemui.INavigationBarManager");
          _data.writeInt(which);
          _data.writeInt(disable);
          boolean _status = remote.transact(
              NavigationBarManagerStub.TRANSACTION_isDisabled, _data, _reply, 0);
          if (!_status && NavigationBarManagerStub.getDefaultImpl() != null) {
            return NavigationBarManagerStub.getDefaultImpl().isDisabled(which, disable);
          }
          _reply.readException();
          // The boolean comes back encoded as an int, and any nonzero value reads as true.
          _result = (0 != _reply.readInt());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }
    }

    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION and must match the remote side's dispatch:
     * setDisabled is +0 and isDisabled is +1.
     */
    static final int TRANSACTION_setDisabled = (IBinder.FIRST_CALL_TRANSACTION + 0);

    static final int TRANSACTION_isDisabled = (IBinder.FIRST_CALL_TRANSACTION + 1);
  }
}
