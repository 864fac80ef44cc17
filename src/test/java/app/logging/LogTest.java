/*
 * One app start is shared by all tests in the process. startOnce seeds dated log files and
 * launches SplashActivity only while Logger.logStarted is false, keeping the fixtures in static
 * fields. The checks read the app's encoded local file through Collector.appLog and the
 * collector's remote.log through waitFor and received, so they wait in real time for the log's
 * background loops.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvizo.cachecleaner.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's log as SplashActivity starts it: set-up, file log, remote log through the collector
 * stand-in, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LogTest {

    /**
     * Static, since only the startOnce that actually launches the splash assigns them.
     */
    private static File old, cutoff, recent, shortName, notDigits;

    /**
     * Local date shifted back by days as eight digits, e.g. days 1 gives yesterday in yyyyMMdd
     * form.
     */
    private static String daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyyMMdd", Locale.ITALIAN).format(day.getTime());
    }

    /**
     * One byte is enough for the file to exist under the given name for the log's cleanup to
     * judge.
     */
    private static File logFile(File dir, String name) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[]{1});
        return file;
    }

    // The first test to run starts the app; the log is set up once per process.
    @Before
    public void startOnce() throws Exception {
        Collector.start();
        if (Logger.logStarted) return;
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // The eight-day file must be deleted while the seven-day one is the kept boundary; the
        // seven-character and letter-bearing names must be left alone whatever their dates.
        old = logFile(dir, daysAgo(8) + ".txt");
        cutoff = logFile(dir, daysAgo(7) + ".txt");
        recent = logFile(dir, daysAgo(1) + ".txt");
        shortName = logFile(dir, "2019010.txt");
        notDigits = logFile(dir, "2019o101.txt");
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    @Test
    public void theSplashSetsUpTheLogOnce() throws Exception {
        // The splash installs CrashHandler as the process-wide default handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // Matches the leading 3 field that the remote lines below carry.
        assertEquals("3", LogSupport.remotePrefix);
        // appLog also fails if the text shows up unencoded, so this proves the version line was
        // written XORed.
        Collector.appLog(" DEBUG-Version: 1.0-");
        assertFalse(old.exists());
        assertTrue(cutoff.exists() && recent.exists() && shortName.exists() && notDigits.exists());
        assertTrue(Logger.mainLoopActive && Logger.fileLoopActive && Logger.remoteLoopActive);
        // The file name is today's date in Europe/Berlin time, not the JVM's default zone, so near
        // midnight the two dates can differ.
        SimpleDateFormat berlin = new SimpleDateFormat("yyyyMMdd", Locale.ITALIAN);
        berlin.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        assertEquals(berlin.format(new Date()) + ".txt", LogSupport.logFile.getName());
        assertTrue(LogSupport.logFile.getPath().contains("external-files"));
    }

    @Test
    public void eachLineIsWrittenToTheFileWithItsTimeAndLevel() throws Exception {
        Logger.logMessage("a line for the file");
        Logger.debugMessage("a debug line");
        Logger.logException("with a trace", new IllegalStateException("boom"));
        String log = Collector.appLog("IllegalStateException: boom");
        // Each file line is HH:mm:ss.SSS, a space, the level, a dash and the text.
        assertTrue(Pattern.compile("\\d\\d:\\d\\d:\\d\\d\\.\\d{3} LOG-a line for the file\n").matcher(log).find());
        assertTrue(Pattern.compile("\\d\\d:\\d\\d:\\d\\d\\.\\d{3} DEBUG-a debug line\n").matcher(log).find());
        // An exception line appends -Stacktrace: with the exception and keeps the trace's
        // tab-indented frames.
        assertTrue(log.contains(" LOG-with a trace-Stacktrace: java.lang.IllegalStateException: boom\n\tat "));
    }

    @Test
    public void remoteLinesReachTheCollectorNumberedInOrder() throws Exception {
        // Holding Logger's class lock keeps other threads from logging in between, so the two
        // remote lines get adjacent sequence numbers.
        synchronized (Logger.class) {
            Logger.debugRemoteMessage("first remote line");
            Logger.logMessage("a local line");
            Logger.logRemoteMessage("second remote line");
        }
        assertTrue(Collector.waitFor("remote.log", "second remote line"));
        String received = Collector.received("remote.log");
        // Remote lines are fields joined by ###: prefix 3, seventeen digits, robolectric, the
        // level and text, then a sequence number.
        Matcher first = Pattern.compile("3###\\d{17}###robolectric### DEBUG-first remote line###(\\d+)###\n").matcher(received);
        Matcher second = Pattern.compile("3###\\d{17}###robolectric### LOG-second remote line###(\\d+)###\n").matcher(received);
        assertTrue(received, first.find() && second.find());
        // For example 41 then 42: the local line in between took no number and never reached the
        // collector.
        assertEquals(Integer.parseInt(first.group(1)) + 1, Integer.parseInt(second.group(1)));
        assertFalse(received.contains("a local line"));
    }

    @Test
    public void shortLinesGoXoredToTheShortAddressAndLongOnesPlainToTheLongOne() throws Exception {
        // Over ten thousand characters, so it takes the long-line path while the first call takes
        // the short one.
        String longLine = "long line " + "x".repeat(10000);
        Logger.sendToServer("short line for rec2");
        Logger.sendToServer(longLine);
        // remote.log is read without waiting, so sendToServer must have delivered both lines
        // before returning.
        assertTrue(Collector.received("remote.log").contains("short line for rec2\n"));
        assertTrue(Collector.received("remote.log").contains(longLine + "\n"));
    }

    @Test
    public void stackTracesLoseTheirKnownPackagesAndSyntheticNames() {
        // With this prefix the expected text shows the prefix and androidx.fragment.app stripped,
        // Unknown Source:0 cut to empty parentheses, the r8 lambda segment and its method dropped,
        // the ExternalSyntheticLambda suffix removed, and the last ->: trimmed.
        LogSupport.packagePrefix = "com.torvizo.cachecleaner";
        assertEquals("HomeFragment.onCreate(HomeFragment.java:9)->:Fragment.performCreate()->:X(X.java:2)->:Y.run(Y.java)",
                Logger.cleanStackTrace("com.torvizo.cachecleaner.HomeFragment.onCreate(HomeFragment.java:9)->:"
                        + "androidx.fragment.app.Fragment.performCreate(Unknown Source:0)->:"
                        + "X.$r8$lambda$a1B2.run(X.java:2)->:Y$$ExternalSyntheticLambda12.run(Y.java)->:"));
    }
}
