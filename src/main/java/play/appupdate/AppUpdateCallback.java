/*
 * Binder interface that delivers update info and update status, each as a Bundle.
 */
package play.appupdate;

import android.os.Bundle;
import android.os.IInterface;

public interface AppUpdateCallback extends IInterface {
  void onUpdateInfo(Bundle bundle);
  
  void onUpdateStatus(Bundle bundle);
}
