/*
 * Binder interface for asking about, or requesting, an update of a package; both calls pass an
 * extras Bundle and a callback object for the answer.
 */
package play.appupdate;

import updatecallbacks.UpdateInfoCallback;
import updatecallbacks.UpdateRequestCallback;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface AppUpdateService extends IInterface {
  void requestUpdateInfo(String packageName, Bundle extras, UpdateInfoCallback callback) throws RemoteException;
  
  void requestUpdate(String packageName, Bundle extras, UpdateRequestCallback callback) throws RemoteException;
}
