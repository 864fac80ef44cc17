/*
 * Runnable base whose run calls execute and routes any Exception to the listener's onFailure; if
 * no listener was given, the exception is dropped.
 */
package play.appupdate;

import tasks.TaskCompletionListener;

public abstract class AppUpdateTask implements Runnable {
  public final TaskCompletionListener listener;
  
  public AppUpdateTask() {
    this.listener = null;
  }
  
  public AppUpdateTask(TaskCompletionListener listener) {
    this.listener = listener;
  }
  
  @Override
  public final void run() {
    try {
      execute();
    } catch (Exception e) {
      if (this.listener != null)
        this.listener.onFailure(e); 
    } 
  }
  
  public abstract void execute();
}
