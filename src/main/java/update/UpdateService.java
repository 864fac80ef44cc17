package update;

import android.content.Context;
import android.content.Intent;

import play.appupdate.ServiceClient;

import playlog.ServiceLogger;

/**
 * The store's update service as the app sees it. connection is null when no such service resolves
 * on the device.
 */
public final class UpdateService {

    public static final ServiceLogger logger = new ServiceLogger("AppUpdateService", 0);

    public static final String BIND_ACTION = "com.google.android.play.core.install.BIND_UPDATE_SERVICE";
    public static final String STORE_PACKAGE = "com.android.vending";

    // Keys of the update info that the service sends back.
    public static final String VERSION_CODE = "version.code";
    public static final String AVAILABILITY = "update.availability";
    public static final String UPDATE_FLOW = "blocking.intent";
    public static final String ERROR_CODE = "error.code";

    public final ServiceClient connection;

    public UpdateService(Context context) {
        Intent intent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
        connection = context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                ? null : new ServiceClient(context, logger, "AppUpdateService", intent);
    }
}
