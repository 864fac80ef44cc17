/*
 * Receives connect and disconnect events for the service binding. Each event is logged and then
 * posted to the owner's handler: a LinkTask on connect and an UnbindTask in mode 1 on disconnect.
 * This way the owner's service state changes only on the handler's thread.
 */
package play.appupdate;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class ServiceConnectionImpl implements ServiceConnection {
  public final ServiceClient owner;
  
  public ServiceConnectionImpl(ServiceClient owner) {
    this.owner = owner;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    this.owner.logger.log("ServiceConnectionImpl.onServiceConnected(%s)", new Object[] { name });
    LinkTask task = new LinkTask(this, service);
    this.owner.getHandler().post(task);
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.owner.logger.log("ServiceConnectionImpl.onServiceDisconnected(%s)", new Object[] { name });
    UnbindTask task = new UnbindTask(this, 1);
    this.owner.getHandler().post(task);
  }
}
