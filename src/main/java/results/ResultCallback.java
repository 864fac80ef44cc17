/*
 * Receives the outcome of the update flow and only writes its result code to the remote debug log.
 */
package results;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.logging.Logger;

// Result of the update flow that MainActivity.activityLauncher starts; only logged.
public final class ResultCallback implements ActivityResultCallback<ActivityResult> {

    public final int action;

    public ResultCallback(int action) {
        this.action = action;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // Only the result code is logged; any data Intent carried in the result is ignored.
        Logger.debugRemoteMessage("update flow result=" + result.getResultCode());
    }
}
