/*
 * Tears down the service connection in one of two ways, chosen by mode. Mode 0 takes a
 * ServiceClient and releases one active call, unbinding only when none remain. Any other mode
 * takes a ServiceConnectionImpl, unlinks the death recipient and clears the service.
 */
package play.appupdate;

public final class UnbindTask extends AppUpdateTask {
  public final int mode;
  
  public final Object target;
  
  public UnbindTask(Object target, int mode) {
    this.mode = mode;
    this.target = target;
  }
  
  @Override
  public void execute() {
    switch (mode) {
      case 0: {
        ServiceClient owner = (ServiceClient) target;
        synchronized (owner.lock) {
          // Worked counts: 2 drops to 1 and keeps the binding; 1 drops to 0 and unbinds; 0 is not
          // decremented and goes straight to unbinding.
          if (owner.activeCalls.get() > 0 && owner.activeCalls.decrementAndGet() > 0) {
            owner.logger.log("Leaving the connection open for other ongoing calls.");
            return;
          } 
          // Unbinds only when a service is set, but onDisconnected below runs in either case.
          if (owner.service != null) {
            owner.logger.log("Unbind from service.");
            owner.context.unbindService(owner.connection);
            owner.binding = false;
            owner.service = null;
            owner.connection = null;
          } 
          owner.onDisconnected();
          return;
        } 
      }
      default: {
        ServiceClient owner = ((ServiceConnectionImpl) target).owner;
        owner.logger.log("unlinkToDeath");
        // Requires owner.service to be non-null here, as it is after a LinkTask has stored it.
        owner.service.asBinder().unlinkToDeath(owner.deathRecipient, 0);
        owner.service = null;
        owner.binding = false;
        return;
      }
    }
  }
}
