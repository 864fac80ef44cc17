/*
 * Runs one step of an update-info request as an AppUpdateTask whose execute branches on mode. A
 * task from the first constructor holds the UpdateService and a package name; it asks the bound
 * service for the info and hands replies to an UpdateInfoCallback, which later completes source.
 * Mode 2 instead casts target to the ServiceClient and binds it with source and the nested request
 * task. A RemoteException on the request is logged and fails source at once.
 */
package update;

import android.os.Bundle;
import android.os.RemoteException;

import play.appupdate.AppUpdateTask;
import play.appupdate.ServiceClient;

import tasks.TaskSource;

import updatecallbacks.UpdateInfoCallback;

/**
 * Mode 1 asks the bound service for the update info; mode 2 runs on the client's handler, counts
 * the call and runs the request once the service is bound.
 */
public final class ServiceTask extends AppUpdateTask {

    public final int mode;
    public final Object target;
    public final TaskSource source;
    public final String packageName;
    /**
     * Null for tasks from the first constructor; only the mode-2 branch reads it.
     */
    public final ServiceTask request;

    public ServiceTask(UpdateService service, TaskSource listener, String packageName, TaskSource source) {
        super(listener);
        this.mode = 1;
        this.target = service;
        this.source = source;
        this.packageName = packageName;
        this.request = null;
    }

    public ServiceTask(ServiceClient client, TaskSource listener, TaskSource source, ServiceTask request, int mode) {
        super(listener);
        this.mode = mode;
        this.target = client;
        this.source = source;
        this.packageName = null;
        this.request = request;
    }

    @Override
    public void execute() {
        switch (mode) {
            case 2:
                ((ServiceClient) target).bind(source, request);
                break;
            // Every mode other than 2 lands here, not only mode 1, so target must then be an
            // UpdateService.
            default: {
                UpdateService service = (UpdateService) target;
                try {
                    // connection is null when no update service resolves on the device, so this
                    // call needs a device where it does.
                    service.connection.service.requestUpdateInfo(packageName, new Bundle(), new UpdateInfoCallback(service, source, packageName));
                } catch (RemoteException e) {
                    UpdateService.logger.logError(e, "requestUpdateInfo(%s)", packageName);
                    // The failure completes source here, because after a RemoteException no reply
                    // from the callback is expected.
                    source.onFailure(e);
                }
            }
        }
    }
}
