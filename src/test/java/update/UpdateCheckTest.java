/*
 * Runs the update check as MainActivityTask starts it, with Robolectric's package manager and
 * application answering for the install source and the binding of the store's service. @Before
 * clears the update component, sets a non-store install source and starts the app, so a test's
 * check happens only when it runs MainActivityTask itself. storeWithUpdateService makes the
 * store's update service bind to a StoreUpdateService, then names the store as install source.
 * Outcomes are read from PlayCore log lines, unbound service connections and the activity's intent
 * sender requests.
 */
package update;

import static com.torvizo.cachecleaner.Screens.until;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import app.cleaner.callbacks.MainActivityTask;
import app.logging.Collector;

import com.torvizo.cachecleaner.MainActivity;
import com.torvizo.cachecleaner.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import store.StoreUpdateService;

/**
 * The update check that MainActivity's startup runs, with Robolectric playing the system: the
 * install source, and the store's update service (the stand-in) when the test registers it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private Application app;
    private MainActivity main;

    /**
     * Records the same package as both the initiating and the installing source.
     */
    private void installedBy(String installer) {
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), installer, installer);
    }

    // The app starts as a sideloaded install; its own check stops at the install source. The
    // update component is built once per process, so each test starts without one.
    @Before
    public void startApp() throws Exception {
        // Cleared before startApp because the component sits in a static holder that outlives a
        // test.
        UpdateComponentHolder.component = null;
        app = RuntimeEnvironment.getApplication();
        installedBy("com.example.installer");
        main = Screens.startApp();
        Collector.appLog("InstallationSource: com.example.installer");
    }

    // The store's service is registered before the install source names the store, so a check
    // that sees the store sees its service too.
    private StoreUpdateService storeWithUpdateService() {
        // The bind intent is the store's action limited to the store package. The ResolveInfo
        // makes it resolvable, and the registration below hands StoreUpdateService back to
        // bindService under that component.
        Intent bind = new Intent(UpdateService.BIND_ACTION).setPackage(UpdateService.STORE_PACKAGE);
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = UpdateService.STORE_PACKAGE;
        resolve.serviceInfo.name = "UpdateService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, resolve);
        StoreUpdateService service = new StoreUpdateService(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(UpdateService.STORE_PACKAGE, "UpdateService"), service);
        installedBy("com.android.vending");
        return service;
    }

    private static boolean playCoreLogged(String text) {
        // True if any message logged under the PlayCore tag contains the text.
        return ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void aSideloadedInstallIsNotChecked() {
        // The check run at startup stopped at the sideloaded source, so no component was built.
        assertNull(UpdateComponentHolder.component);
    }

    @Test
    public void withoutTheStoreUpdateServiceTheCheckFailsAtOnce() throws Exception {
        installedBy("com.android.vending");
        // With the store named but nothing to bind, the manager's service has no connection and
        // logs onError(-9).
        new MainActivityTask(main, 7).run();
        assertNull(((UpdateManager) UpdateComponentHolder.component.managerProvider.get()).service.connection);
        assertTrue(playCoreLogged("AppUpdateService : onError(-9)"));
        Collector.appLog("WARNING: CheckUpdates(8)-Stacktrace: com.google.android.play.core.install.InstallException");
    }

    @Test
    public void theStoreServiceIsAskedAndReleasedAndNoUpdateIsShown() {
        storeWithUpdateService();
        new MainActivityTask(main, 7).run();
        // Waits until the connection is released. The logs then show the request for this package,
        // availability 1 and the unbind, and no update flow was started.
        until(() -> !shadowOf(app).getUnboundServiceConnections().isEmpty());
        assertTrue(playCoreLogged("requestUpdateInfo(" + app.getPackageName() + ")"));
        assertTrue(playCoreLogged("update.availability=1"));
        assertTrue(playCoreLogged("Unbind from service."));
        assertNull(shadowOf(main).getLastIntentSenderRequest());
    }

    @Test
    public void anAvailableUpdateLaunchesTheStoresUpdateFlow() throws Exception {
        StoreUpdateService service = storeWithUpdateService();
        // With version 2 offered, the check starts the store's update flow through an intent
        // sender. RESULT_OK is fed back through the activity's result registry, and the test ends
        // once the service is unbound.
        service.offerVersion(2);
        new MainActivityTask(main, 7).run();
        until(() -> shadowOf(main).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest flow = shadowOf(main).getLastIntentSenderRequest();
        assertNotNull(flow.intentSender);
        main.getActivityResultRegistry().dispatchResult(flow.requestCode, Activity.RESULT_OK, null);
        Collector.appLog("update flow result=" + Activity.RESULT_OK);
        until(() -> !shadowOf(app).getUnboundServiceConnections().isEmpty());
    }
}
