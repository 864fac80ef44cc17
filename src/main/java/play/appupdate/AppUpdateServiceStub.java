/*
 * Receiving side of the update callback transactions. onTransact first hands system codes above
 * LAST_CALL_TRANSACTION to Binder, and checks the interface token on all other codes. It then
 * reads an optional Bundle, rejects any leftover data, and calls onUpdateInfo for code 3 or
 * onUpdateStatus for code 2. Other codes return false.
 */
package play.appupdate;

import debug.LifecycleDebug;
import updatecallbacks.AppUpdateServiceCallback;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AppUpdateServiceStub extends Binder implements IInterface {
  @Override
  public final IBinder asBinder() {
    return this;
  }
  
  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // If the base class does not handle a system code, it falls through to the switch below, which
    // ends with false.
    if (code > IBinder.LAST_CALL_TRANSACTION) {
      if (super.onTransact(code, data, reply, flags))
        return true; 
    } else {
      // enforceInterface throws SecurityException when the caller's token does not match this
      // binder's descriptor.
      data.enforceInterface(getInterfaceDescriptor());
    } 
    // The cast requires every concrete subclass to be an AppUpdateServiceCallback; otherwise each
    // transaction throws ClassCastException here.
    AppUpdateCallback appUpdateServiceCallback = (AppUpdateServiceCallback)this;
    Bundle bundle1 = null;
    int dataAvail;
    switch (code) {
      case 3:
        // A marker of 0 means no Bundle was sent, and the callback then receives null.
        if (data.readInt() != 0)
          bundle1 = Bundle.CREATOR.createFromParcel(data); 
        // Any bytes left after the Bundle mean the sender wrote more than this layout expects, so
        // the call is rejected before the callback runs.
        dataAvail = data.dataAvail();
        if (dataAvail > 0)
          throw new BadParcelableException(LifecycleDebug.concat(dataAvail, "Parcel data not fully consumed, unread size: "));
        appUpdateServiceCallback.onUpdateInfo(bundle1);
        return true;
      case 2:
        if (data.readInt() != 0)
          bundle1 = Bundle.CREATOR.createFromParcel(data); 
        dataAvail = data.dataAvail();
        if (dataAvail > 0)
          throw new BadParcelableException(LifecycleDebug.concat(dataAvail, "Parcel data not fully consumed, unread size: "));
        appUpdateServiceCallback.onUpdateStatus(bundle1);
        return true;
    } 
    return false;
  }
}
