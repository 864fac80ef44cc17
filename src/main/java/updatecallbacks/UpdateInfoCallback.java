package updatecallbacks;

import android.os.Bundle;

import com.google.android.play.core.install.InstallException;

import tasks.TaskSource;

import update.UpdateService;

/**
 * Receives the update info: the call is released and its task completes with the info, or fails
 * with the error code the service sent.
 */
public final class UpdateInfoCallback extends AppUpdateServiceCallback {

    public final UpdateService service;
    public final TaskSource source;
    public final String packageName;

    public UpdateInfoCallback(UpdateService service, TaskSource source, String packageName) {
        this.service = service;
        this.source = source;
        this.packageName = packageName;
    }

    @Override
    public void onUpdateInfo(Bundle bundle) {
        service.connection.release(source);
        UpdateService.logger.info("onRequestInfo(%s)", packageName);
        int errorCode = bundle.getInt(UpdateService.ERROR_CODE, 0);
        if (errorCode != 0) {
            source.onFailure(new InstallException(errorCode));
        } else {
            source.onSuccess(bundle);
        }
    }
}
