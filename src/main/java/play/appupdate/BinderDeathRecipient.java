/*
 * Reacts when the linked remote binder dies. It logs the death, fails each pending task through
 * its listener with a RemoteException naming the service, and empties the queue. Finally it calls
 * the owner's onDisconnected while holding the owner's lock.
 */
package play.appupdate;

import tasks.TaskCompletionListener;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public final class BinderDeathRecipient implements IBinder.DeathRecipient {
  public final ServiceClient owner;
  
  public BinderDeathRecipient(ServiceClient owner) {
    this.owner = owner;
  }
  
  @Override
  public void binderDied() {
    this.owner.logger.log("reportBinderDeath");
    if (this.owner.callbackRef.get() != null)
      throw new ClassCastException();
    this.owner.logger.log("%s : Binder has died.", new Object[] { this.owner.serviceName });
    ArrayList tasks = this.owner.pendingTasks;
    // The size is read once, before notifying; listeners see the tasks in queue order, and tasks
    // without a listener are skipped.
    int size = tasks.size();
    for (int i = 0; i < size; i++) {
      AppUpdateTask task = (AppUpdateTask) tasks.get(i);
      // String.valueOf means a null service name still yields the message "null : Binder has
      // died."
      RemoteException cause = new RemoteException(String.valueOf(this.owner.serviceName).concat(" : Binder has died."));
      TaskCompletionListener listener = task.listener;
      if (listener != null)
        listener.onFailure(cause); 
    } 
    // Cleared after notifying, so a later LinkTask won't run these tasks.
    this.owner.pendingTasks.clear();
    synchronized (this.owner.lock) {
      this.owner.onDisconnected();
      return;
    } 
  }
}
