/*
 * Client-side proxy that turns each service call into a binder transaction on the remote object.
 * Both methods write the interface token, the package name, a 1 marking that a Bundle follows, the
 * Bundle and the callback binder. They then send a one-way call, code 3 for requestUpdateInfo and
 * code 2 for requestUpdate. The parcel is recycled even if transact throws.
 */
package play.appupdate;

import updatecallbacks.UpdateInfoCallback;
import updatecallbacks.UpdateRequestCallback;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class AppUpdateServiceProxy implements AppUpdateService, IInterface {
  public final IBinder remote;
  
  public AppUpdateServiceProxy(IBinder remote) {
    this.remote = remote;
  }
  
  @Override
  public final IBinder asBinder() {
    return remote;
  }
  
  @Override
  public final void requestUpdateInfo(String packageName, Bundle extras, UpdateInfoCallback callbacks) throws RemoteException {
    Parcel parcel1 = Parcel.obtain();
    parcel1.writeInterfaceToken("com.google.android.play.core.appupdate.protocol.IAppUpdateService");
    parcel1.writeString(packageName);
    // The 1 is the presence marker the receiving side reads with readInt() != 0; extras must not
    // be null, since writeToParcel is called on it next.
    parcel1.writeInt(1);
    extras.writeToParcel(parcel1, 0);
    parcel1.writeStrongBinder(callbacks);
    try {
      // FLAG_ONEWAY returns without waiting and no reply parcel is passed, so any result comes
      // back only through the callback binder.
      remote.transact(3, parcel1, null, IBinder.FLAG_ONEWAY);
    } finally {
      parcel1.recycle();
    } 
  }
  
  @Override
  public final void requestUpdate(String packageName, Bundle extras, UpdateRequestCallback callbacks) throws RemoteException {
    Parcel parcel1 = Parcel.obtain();
    parcel1.writeInterfaceToken("com.google.android.play.core.appupdate.protocol.IAppUpdateService");
    parcel1.writeString(packageName);
    parcel1.writeInt(1);
    extras.writeToParcel(parcel1, 0);
    parcel1.writeStrongBinder(callbacks);
    try {
      // Same layout as requestUpdateInfo; only the transaction code, 2, differs.
      remote.transact(2, parcel1, null, IBinder.FLAG_ONEWAY);
    } finally {
      parcel1.recycle();
    } 
  }
}
