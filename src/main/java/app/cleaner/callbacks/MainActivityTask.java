/*
 * Runs MainActivity setup and background jobs chosen by action. Action 4 installs the pending and
 * navigation listeners, posts action 5 to select the home tab once the navigation bar is ready,
 * and starts actions 6 and 7 as named background tasks. Action 2 replaces the ad banner inside the
 * template view, and 6 starts consent handling through UMP2. Action 7 checks for an app update,
 * but only when the install source names the Play Store. It builds one shared update component
 * under a class lock and requests update info, or creates an already failed result when there is
 * no service connection, then attaches a success listener and a failure listener.
 */
package app.cleaner.callbacks;

import core.AppState;

import fragments.PendingListener;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import app.logging.Logger;

import com.torvizo.cachecleaner.MainActivity;
import com.torvizo.cachecleaner.R;
import com.cascasoft.admob.AdMob;
import com.cascasoft.admob.MyBanner;
import com.cascasoft.admob.BannerRunnable;
import com.cascasoft.admob.TemplateView;
import com.cascasoft.admob.UMP2;
import com.google.android.play.core.install.InstallException;
import com.google.android.play.core.install.model.InstallErrorCode;

import background.BackgroundTasks;

import common.IndexedCallback;

import playlog.ServiceLogger;

import handlers.UpdateInfoHandler;

import selection.ItemSelectionListener;

import tasks.TaskExecutors;
import tasks.TaskListener;
import tasks.TaskResult;
import tasks.TaskSource;

import ui.DialogUtils;

import update.ServiceTask;
import update.UpdateComponent;
import update.UpdateComponentHolder;
import update.UpdateContextModule;
import update.UpdateManager;
import update.UpdateService;

// Runnable tasks scheduled from MainActivity, selected by action:
//   0/1 select the analysis tab, 2 set up the banner, 3 runStartup,
//   4 wire navigation and background jobs, 5 post the tab selection,
//   6 UMP2 consent init, 7 update check.
public final class MainActivityTask implements Runnable {
    public final MainActivity activity;
    public final int action;




    public MainActivityTask(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {

            case 0:
                // Unlike action 1, this reads bottomNavigation without a null check, so the
                // navigation bar must already exist.
                activity.onNavigationItemSelected(activity.bottomNavigation.getMenu().findItem(R.id.nav_home));
                break;
            case 1: {
                var nav = activity.bottomNavigation;
                if (nav != null) {
                    activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_home));
                }
                break;
            }
            case 3: // startup
                MainActivity.runStartup(activity);
                break;
            case 2: { // banner in the template view
                var boardingScreen = (TemplateView) activity.findViewById(R.id.template);
                // The previous banner is destroyed before AdMob.banner is replaced with the new
                // one.
                AdMob.destroyBanner();
                ViewGroup parent = (ViewGroup) boardingScreen.getParent();
                // Enabling CHANGING with a 600 ms duration animates size changes in the template's
                // parent. getLayoutTransition returns null when the parent has no
                // LayoutTransition, so the parent must have one.
                LayoutTransition transitioner = parent.getLayoutTransition();
                transitioner.enableTransitionType(LayoutTransition.CHANGING);
                transitioner.setDuration(600);
                MyBanner banner = new MyBanner(activity, boardingScreen);
                AdMob.banner = banner;
                // With no view yet, BannerRunnable action 2 runs on the main looper after 500 ms.
                // Otherwise the existing banner is reloaded.
                if (banner.view == null) {
                    BannerRunnable expanderRunnable = new BannerRunnable(banner, 2);
                    new Handler(Looper.getMainLooper()).postDelayed(expanderRunnable, 500);
                } else {
                    banner.ricarica();
                }
                break;
            }
            case 5:
                DialogUtils.post(new MainActivityTask(activity, 1));
                break;
            case 6: // BackgroundTasks "ump2" — UMP2.init (consent)
                UMP2.init(activity);
                break;
            case 4:
                activity.addListener(activity.pendingListener = new PendingListener(activity, 2));
                activity.bottomNavigation.setOnItemSelectedListener(new ItemSelectionListener(activity, 4));
                activity.bottomNavigation.post(new MainActivityTask(activity, 5));
                BackgroundTasks.start(new MainActivityTask(activity, 6), "ump2");
                BackgroundTasks.start(new MainActivityTask(activity, 7), "CheckUpdates");
                break;
            default: { // 7 — BackgroundTasks "CheckUpdates": update check for Play Store installs
                var activityLauncher = activity.activityLauncher;
                String installationSource = "";
                if (Build.VERSION.SDK_INT >= 30) {
                    // On API 30 and above, the initiating, installing and originating package
                    // names are joined without separators, skipping nulls. If getInstallSourceInfo
                    // fails, the failure is logged and the check goes on with whatever was
                    // appended, possibly nothing.
                    StringBuilder partialInstallationSource = new StringBuilder();

                    try {
                        InstallSourceInfo info = AppState.context.getPackageManager()
                                .getInstallSourceInfo(AppState.context.getPackageName());
                        String initSource = info.getInitiatingPackageName();
                        if (initSource != null) {
                            partialInstallationSource.append(initSource);
                        }

                        String installSource = info.getInstallingPackageName();
                        if (installSource != null) {
                            partialInstallationSource.append(installSource);
                        }

                        String originalSource = info.getOriginatingPackageName();
                        if (originalSource != null) {
                            partialInstallationSource.append(originalSource);
                        }
                    } catch (Exception e) {
                        Logger.logRemoteException("WARNING: newPackageAPI()", e);
                    }

                    installationSource = partialInstallationSource.toString().toLowerCase();
                }
                else {
                    // Older APIs expose only the installer name, which can be null, so null
                    // becomes an empty string before the check.
                    installationSource = AppState.context.getPackageManager().getInstallerPackageName(AppState.context.getPackageName());
                    if (installationSource == null) {
                        installationSource = "";
                    } else {
                        installationSource = installationSource.toLowerCase();
                    }
                }
                // Any source that does not contain the Play Store package name, including an empty
                // one, ends the task here with no update check.
                if (!installationSource.contains("com.android.vending")) {
                    Logger.debugRemoteMessage("InstallationSource: " + installationSource);
                    return;
                }
                // appContext holds AppState.activity. The module below prefers its application
                // context and falls back to the activity only when that is null.
                final Context appContext = AppState.activity;
                UpdateComponent component;
                // Locking on the holder class means the component is created by the first caller
                // only, and every later call reuses it.
                synchronized (UpdateComponentHolder.class) {
                    if (UpdateComponentHolder.component == null) {
                        Context applicationContext = appContext.getApplicationContext();
                        UpdateContextModule module = new UpdateContextModule(
                                applicationContext != null ? applicationContext : appContext, false);
                        UpdateComponentHolder.component = new UpdateComponent(module);
                    }
                    component = UpdateComponentHolder.component;
                }

                UpdateManager appUpdateManager = (UpdateManager) component.managerProvider.get();
                String packageName = appUpdateManager.context.getPackageName();
                UpdateService updateService = appUpdateManager.service;
                var connector = updateService.connection;
                TaskResult appUpdateInfoTask;
                // Without a service connection no request is sent, and the task is created already
                // failed with ERROR_PLAY_STORE_NOT_FOUND. The error is logged under the PlayCore
                // tag only if that tag is loggable at ERROR.
                if (connector == null) {
                    Object[] args = {InstallErrorCode.ERROR_PLAY_STORE_NOT_FOUND};
                    ServiceLogger logger = UpdateService.logger;
                    if (Log.isLoggable("PlayCore", Log.ERROR)) {
                        Log.e("PlayCore", ServiceLogger.format(logger.tag, "onError(%d)", args));
                    }
                    InstallException error = new InstallException(InstallErrorCode.ERROR_PLAY_STORE_NOT_FOUND);
                    appUpdateInfoTask = new TaskResult();
                    appUpdateInfoTask.setError(error);
                } else {
                    Object[] args = {packageName};
                    UpdateService.logger.info("requestUpdateInfo(%s)", args);
                    TaskSource taskSource = new TaskSource();
                    // The request is wrapped in a binding task posted to the connection's handler.
                    // taskSource receives the outcome, and its task is the one the listeners
                    // attach to.
                    ServiceTask request = new ServiceTask(updateService, taskSource, packageName, taskSource);
                    ServiceTask binding = new ServiceTask(connector, taskSource, taskSource, request, 2);
                    connector.getHandler().post(binding);
                    appUpdateInfoTask = taskSource.task;
                }
                // The success handler is given the update manager and the activity's launcher, and
                // both listeners run on the direct executor.
                UpdateInfoHandler successListener = new UpdateInfoHandler(appUpdateManager, activityLauncher);
                var executor = TaskExecutors.direct;
                appUpdateInfoTask.listeners.add(new TaskListener(
                        executor,
                        successListener
                ));
                appUpdateInfoTask.notifyListeners();
                IndexedCallback failureListener = new IndexedCallback(8);
                appUpdateInfoTask.listeners.add(new TaskListener(
                        executor,
                        failureListener
                ));

                appUpdateInfoTask.notifyListeners();

                break;
            }
        }
    }
}
