/*
 * Posted to the owner's handler once the service connects. It turns the raw binder into an
 * AppUpdateService and stores it on the owner. It then links the death recipient and clears the
 * binding flag. Last, it runs every queued task in order and empties the queue.
 */
package play.appupdate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public final class LinkTask extends AppUpdateTask {
  public final ServiceConnectionImpl connection;
  
  public final IBinder binder;
  
  public LinkTask(ServiceConnectionImpl connection, IBinder binder) {
    this.connection = connection;
    this.binder = binder;
  }
  
  @Override
  public void execute() {
        ServiceClient p = this.connection.owner;
        IBinder iBinder = this.binder;
        AppUpdateService appUpdateService;
        if (iBinder == null) {
          appUpdateService = null;
        } else {
          // queryLocalInterface returns the object itself when the service lives in this process;
          // otherwise calls go through AppUpdateServiceProxy.
          IInterface localInterface = iBinder.queryLocalInterface("com.google.android.play.core.appupdate.protocol.IAppUpdateService");
          if (localInterface instanceof AppUpdateService) {
            appUpdateService = (AppUpdateService)localInterface;
          } else {
            appUpdateService = new AppUpdateServiceProxy(iBinder);
          }
        } 
        p.service = appUpdateService;
        p.logger.log("linkToDeath");
        try {
      p.service.asBinder().linkToDeath(p.deathRecipient, 0);
        } catch (RemoteException remoteException) {
      // A failed link is only logged, and the queued tasks still run, though without death
      // notification.
      p.logger.logError(remoteException, "linkToDeath failed", new Object[0]);
        } 
        // Cleared before the queue runs, so queued tasks see the connection as finished.
        p.binding = false;
        for (Object task : p.pendingTasks)
          ((Runnable) task).run(); 
        // Cleared only after all tasks have run, so each queued task runs exactly once per
        // connection.
        p.pendingTasks.clear();
  }
}
