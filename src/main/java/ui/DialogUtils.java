package ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.logging.Logger;

/**
 * Main-thread helpers.
 */
public final class DialogUtils {

    // Shows the dialog; a failure, for example on a finishing activity, is only logged.
    public static void show(AlertDialog.Builder builder) {
        try {
            builder.show();
        } catch (Exception e) {
            Logger.logRemoteException("WARNING: dialog non mostrato", e);
        }
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    // Posts the task on the main looper after ms milliseconds.
    public static void runDelayed(long ms, Runnable task) {
        new Handler(Looper.getMainLooper()).postDelayed(task, ms);
    }

    // Runs the task now; an exception is logged instead of crashing the app.
    public static void criticalOperation(Runnable task) {
        try {
            task.run();
        } catch (Exception e) {
            Logger.logRemoteException("WARNING: criticalOperation", e);
        }
    }

    public static int checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission);
    }
}
