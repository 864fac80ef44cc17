/*
 * Drives the Home screen through MainActivity, with a mounted volume holding two cache-like files,
 * a music file and a .nomedia marker. Each test sets the all-files-access app-op, clicks views and
 * answers dialogs through Screens' helpers, and plays back the screens started for a result. It
 * then waits with until for flags on HomeFragment. Two tests hold Logger's class lock so the
 * background scan stalls at a log call, letting a cancel land before the scan next checks
 * cancelled.
 */
package com.torvizo.cachecleaner;

import static com.torvizo.cachecleaner.Screens.dialog;
import static com.torvizo.cachecleaner.Screens.message;
import static com.torvizo.cachecleaner.Screens.press;
import static com.torvizo.cachecleaner.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.logging.Logger;

import core.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The Home screen's jobs, tried as a user would on files that the test puts on a storage volume.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private MainActivity main;
    private HomeFragment home;
    private File cacheFile, thumbFile, music, nomedia;

    @Before
    public void startApp() throws IOException {
        // the device's primary storage volume
        File volume = ShadowEnvironment.addExternalDir("volume");
        // Sizes give the analysis total: 1000 for the cache file, 2000 for the thumbnail and 10
        // for .nomedia make 3010, while the 5000-byte song stays out.
        cacheFile = file(volume, "Android/data/some.app/cache/a.bin", 1000);
        thumbFile = file(volume, "DCIM/.thumbnails/t1.jpg", 2000);
        music = file(volume, "Music/song.mp3", 5000);
        nomedia = file(volume, "Pictures/Cache/.nomedia", 10);
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        // A mounted volume owned by this process's user; its label, Test volume, reappears at the
        // head of the cleanup report.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("test", volume, "Test volume",
                UserHandle.getUserHandleForUid(Process.myUid()), Environment.MEDIA_MOUNTED).build());
        main = Screens.startApp();
        // Read after startApp, so it refers to the fragment of this run.
        home = AppState.homeFragment;
    }

    private static File file(File volume, String path, int size) throws IOException {
        File file = new File(volume, path);
        // Parent folders such as Android/data/some.app/cache are created first; the content is
        // size zero bytes.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    // Grants or withholds all-files access, as the system's settings screen would.
    private void allFilesAccess(boolean granted) {
        // MODE_IGNORED stands for a refusal and MODE_ALLOWED for a grant, both set for this uid
        // and package.
        shadowOf(main.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), main.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    private String report() {
        // rowLabel1 carries the report after both an analysis and a cleanup.
        return ((TextView) home.inflatedView.findViewById(R.id.rowLabel1)).getText().toString();
    }

    /**
     * Access is granted first, so no rationale dialog comes between the click and the confirm
     * dialog.
     */
    private void analyse() {
        allFilesAccess(true);
        home.detailsText.performClick();
        assertEquals(main.getString(R.string.confirm_analysis), message());
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> home.resultShown);
    }

    // Plays the result of the screen that the app started last for a result.
    private Intent answer(int resultCode) {
        // Each call takes the next pending started-for-result intent, so successive calls answer
        // those screens in the order they opened.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(started.intent, resultCode, null);
        return started.intent;
    }

    @Test
    public void analysisListsTheCacheFilesAndDeletesNothing() {
        analyse();
        String report = report();
        // Three files of 3010 bytes: the cache file, the thumbnail and the .nomedia marker.
        assertTrue(report.startsWith(main.getString(R.string.cleanupResult, "3", format.SizeFormatter.format(3010))));
        assertTrue(report.contains(cacheFile.getAbsolutePath()));
        assertTrue(report.contains(thumbFile.getAbsolutePath()));
        assertFalse(report.contains(music.getAbsolutePath()));
        assertTrue(cacheFile.exists() && thumbFile.exists());
        // After an analysis the action button carries the back label.
        assertEquals(main.getString(R.string.back), home.actionButton.getText().toString());
    }

    @Test
    public void cleanupDeletesTheCacheFilesAfterTheSystemScreen() {
        analyse();
        home.actionButton.performClick();
        assertEquals(main.getString(R.string.confirm_cleanup), message());
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming a cleanup first opens the system's clear-app-cache screen, and RESULT_OK lets
        // the file deletion go on.
        Intent clearCache = answer(Activity.RESULT_OK);
        assertEquals(StorageManager.ACTION_CLEAR_APP_CACHE, clearCache.getAction());
        until(() -> home.cleanupFinished);
        // Only the two cache files are deleted; the .nomedia marker that the analysis counted
        // survives, so deletedCount is 2 although 3 were listed.
        assertFalse(cacheFile.exists() || thumbFile.exists());
        assertTrue(music.exists() && nomedia.exists());
        assertEquals(2, home.deletedCount);
        String report = report();
        assertTrue(report.startsWith(main.getString(R.string.allocated) + " Test volume: "));
        // Each report line is path-size-label, e.g. the cache file's path, the formatted 1000
        // bytes and the deleted label.
        assertTrue(report.contains(cacheFile.getAbsolutePath() + "-" + format.SizeFormatter.format(1000) + "-" + main.getString(R.string.deleted) + "\n"));
        assertEquals(View.GONE, home.actionButton.getVisibility());
        // after the cleanup Back reaches the closing dialog
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(main.getString(R.string.thanks), message());
    }

    @Test
    public void cancelStopsTheScanAtItsNextCheck() {
        allFilesAccess(true);
        home.detailsText.performClick();
        // The scan thread waits for the logger's lock until the cancel has been pressed.
        synchronized (Logger.class) {
            press(DialogInterface.BUTTON_POSITIVE);
            // Clicked while the scan thread is blocked, so cancelled is set before the scan can
            // finish.
            home.actionButton.performClick();
            assertTrue(home.cancelled);
        }
        // Once the lock is released, the scan sees cancelled and reports 0 files of 0 bytes with
        // nothing deleted.
        until(() -> home.resultShown);
        assertTrue(report().startsWith(main.getString(R.string.cleanupResult, "0", format.SizeFormatter.format(0))));
        assertEquals(0, home.deletedCount);
    }

    @Test
    public void copyPutsTheReportOnTheClipboard() {
        analyse();
        home.inflatedView.findViewById(R.id.copy).performClick();
        // Runs the pending main-looper work so the clipboard and the confirmation text are in
        // place before the checks.
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertEquals(main.getString(R.string.app_name), clipboard.getPrimaryClip().getDescription().getLabel().toString());
        assertEquals(report(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(shows(main.getWindow().getDecorView(), main.getString(R.string.copiato_negli_appunti)));
    }

    /**
     * Depth-first walk of the view tree for a TextView whose text equals text exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void storageAccessIsAskedThroughTheSettingsScreen() {
        // With access withheld the click shows the rationale dialog, and its positive button opens
        // the all-files settings screen for this package.
        allFilesAccess(false);
        home.detailsText.performClick();
        assertTrue(dialog().findViewById(R.id.permissionRationale) != null);
        press(DialogInterface.BUTTON_POSITIVE);
        // Access is granted before the answer and the result is RESULT_CANCELED, yet the confirm
        // dialog follows, so the app goes by the app-op and not the result code.
        allFilesAccess(true);
        Intent settings = answer(Activity.RESULT_CANCELED);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        assertEquals(main.getString(R.string.confirm_analysis), message());

        // Denied again on return: the exit dialog, which only its button closes.
        dialog().dismiss();
        allFilesAccess(false);
        // The expand icon starts the same permission flow as the details text.
        home.expandIcon.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        answer(Activity.RESULT_CANCELED);
        assertEquals(main.getString(R.string.no_permission), message());
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void backAsksBeforeLeavingHome() {
        // Before any analysis Back asks with exit_no_analysis; after its negative button, the next
        // Back shows the thanks dialog.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(main.getString(R.string.exit_no_analysis), message());
        press(DialogInterface.BUTTON_NEGATIVE);
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(main.getString(R.string.thanks), message());
        dialog().dismiss();

        // Both flags are reset so analyse's until waits for this run's result.
        home.resultShown = false;
        home.cleanupFinished = false;
        analyse();
        main.getOnBackPressedDispatcher().onBackPressed();
        // After an analysis but before a cleanup, Back asks with exit_no_cleanup instead.
        assertEquals(main.getString(R.string.exit_no_cleanup), message());
        press(DialogInterface.BUTTON_NEGATIVE);
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(main.getString(R.string.thanks), message());
    }

    @Test
    public void backDuringTheScanCancelsIt() {
        allFilesAccess(true);
        home.detailsText.performClick();
        // As in cancelStopsTheScanAtItsNextCheck, the lock stalls the scan so Back lands during
        // it, and Back then cancels rather than asking to exit.
        synchronized (Logger.class) {
            press(DialogInterface.BUTTON_POSITIVE);
            main.getOnBackPressedDispatcher().onBackPressed();
            assertTrue(home.cancelled);
        }
        until(() -> home.resultShown);
        assertEquals(0, home.deletedCount);
    }
}
