package app.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvizo.cachecleaner.Screens;
import com.torvizo.cachecleaner.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Closing the app stops the log's loops; after a second start in the same process the log is
 * uploaded as well.
 */
@RunWith(RobolectricTestRunner.class)
public class ShutdownLogTest {

    @Test
    public void closingTheAppStopsTheLoopsAndUploadsTheLogAfterASecondStart() throws Exception {
        Collector.start();
        Screens.startApp();
        Robolectric.buildActivity(SplashActivity.class).create();
        assertTrue(Logger.shouldSendAfterDeath);
        Logger.logMessage("the last line");
        Screens.mainController.pause().stop().destroy();
        assertTrue(Logger.mainLoopStop);
        assertTrue(Collector.waitFor("upload.log", " LOG-the last line\n"));
        assertTrue(Logger.mainFinished);
        assertFalse(Logger.mainLoopActive);
        assertFalse(Logger.crashed);
    }
}
