/*
 * Runs the whole crash path in one test. After the collector and SplashActivity start, a line is
 * logged and a fresh thread throws, so the process's default uncaught-exception handler takes
 * over. The checks then follow its effects in order: the Logger flags, the collector's two files,
 * and the next started activity.
 */
package app.logging;

import static com.torvizo.cachecleaner.Screens.message;
import static com.torvizo.cachecleaner.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.cascasoft.mylog.ProcessoFenice;
import com.torvizo.cachecleaner.R;
import com.torvizo.cachecleaner.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An uncaught exception after the log has started: it is reported, the crash screen opens and the
 * whole log file is uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    @Test
    public void aCrashIsReportedAndTheWholeLogUploaded() throws Exception {
        Collector.start();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Logger.logMessage("before the crash");
        // A separate thread, so the exception reaches the default handler instead of failing the
        // test thread.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("the crash");
        });
        crashing.start();
        // join returns only after the thread has died, and that comes after its uncaught handler
        // returns, so the flags are already set.
        crashing.join();
        assertTrue(Logger.crashed && Logger.mainLoopStop);

        // The upload is asynchronous, so the crash text is awaited first and the file is then read
        // once for both lines.
        assertTrue(Collector.waitFor("upload.log", "the crash"));
        String upload = Collector.received("upload.log");
        assertTrue(upload.contains(" LOG-before the crash\n"));
        assertTrue(upload.contains(" LOG-GestoreEccezioni-Stacktrace: java.lang.IllegalStateException: the crash"));
        assertTrue(Collector.waitFor("remote.log", "GestoreEccezioni-Stacktrace: java.lang.IllegalStateException: the crash"));

        // Robolectric records the handler's activity start; building ProcessoFenice from that
        // intent shows its crash dialog, and the positive button finishes the screen.
        Intent crashScreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProcessoFenice.class.getName(), crashScreen.getComponent().getClassName());
        ProcessoFenice screen = Robolectric.buildActivity(ProcessoFenice.class, crashScreen).setup().get();
        assertEquals(screen.getString(R.string.crash_message), message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }
}
