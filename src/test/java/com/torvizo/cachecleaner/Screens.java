package com.torvizo.cachecleaner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the host for the tests: starts the app from its launcher activity and runs the main
 * looper until a condition holds.
 */
public final class Screens {

    // Runs the main looper in steps of 50 ms of its clock until the condition holds, giving the
    // background threads at least 10 s of real time.
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    public static ActivityController<MainActivity> mainController;

    // SplashActivity runs its animation and starts MainActivity, which then shows the Home tab.
    public static MainActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainController.get();
        until(() -> core.AppState.mode == 1 && core.AppState.homeFragment != null
                && core.AppState.homeFragment.actionButton != null);
        return main;
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // The message of the latest dialog.
    public static String message() {
        TextView message = dialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    // Presses a button of the latest dialog, then runs what the press posted.
    public static void press(int button) {
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
