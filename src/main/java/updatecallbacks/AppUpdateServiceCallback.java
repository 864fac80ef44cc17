package updatecallbacks;

import android.os.Bundle;

import play.appupdate.AppUpdateCallback;
import play.appupdate.AppUpdateServiceStub;

import update.UpdateService;

/**
 * Binder that the update service answers through. A reply that the subclass does not expect is
 * only logged.
 */
public abstract class AppUpdateServiceCallback extends AppUpdateServiceStub implements AppUpdateCallback {

    public static final String DESCRIPTOR = "com.google.android.play.core.appupdate.protocol.IAppUpdateServiceCallback";

    public AppUpdateServiceCallback() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public void onUpdateInfo(Bundle bundle) {
        UpdateService.logger.log("onUpdateInfo");
    }

    @Override
    public void onUpdateStatus(Bundle bundle) {
        UpdateService.logger.log("onUpdateStatus");
    }
}
