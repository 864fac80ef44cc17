/*
 * When the update check succeeds, reads its result and, if the store offers an update with a flow,
 * launches that flow.
 */
package handlers;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.google.android.play.core.install.model.UpdateAvailability;

import tasks.TaskCompletionListener;

import ui.DialogUtils;

import update.UpdateManager;
import update.UpdateService;

// Success listener of the update check: when the store offers an update, its update screen is
// launched through MainActivity.activityLauncher.
public final class UpdateInfoHandler implements TaskCompletionListener {

    public final UpdateManager manager;
    public final ActivityResultLauncher launcher;

    public UpdateInfoHandler(UpdateManager manager, ActivityResultLauncher launcher) {
        this.manager = manager;
        this.launcher = launcher;
    }

    @Override
    public void onSuccess(Object result) {
        // The successful result is read as a Bundle holding the availability code and the update
        // flow's PendingIntent.
        Bundle info = (Bundle) result;
        PendingIntent flow = info.getParcelable(UpdateService.UPDATE_FLOW);
        // The availability is logged whatever its value, before any decision is made.
        UpdateService.logger.info("%s: update.availability=%d", manager.context.getPackageName(), info.getInt(UpdateService.AVAILABILITY));
        // Both conditions are needed: an update that is available but has no flow intent is
        // skipped, and so is a flow whose availability is any other code.
        if (info.getInt(UpdateService.AVAILABILITY) == UpdateAvailability.UPDATE_AVAILABLE && flow != null) {
            // The launch is handed to DialogUtils.post instead of running on the thread that
            // delivers the result.
            DialogUtils.post(() -> launcher.launch(new IntentSenderRequest.Builder(flow).build()));
        }
    }
}
