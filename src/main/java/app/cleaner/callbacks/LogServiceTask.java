/*
 * Runs one of the logger's jobs, picked by kind. Kind 0 runs the one-time setup. It marks logging
 * as started, installs a crash handler and derives a remote prefix and device id from the package
 * and build. It then sends a header message, deletes log files older than seven days and sets one
 * time zone on the shared date formats. Setup ends by starting three background loops: kind 1 for
 * the main loop, a LogTask for the file loop and kind 2 for the remote loop. Kinds 1 and 2 run
 * Logger's loops, and any other kind uploads the log file. All state lives in static fields of
 * Logger and LogSupport.
 */
package app.cleaner.callbacks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import background.BackgroundTasks;
import core.AppState;
import app.logging.CrashHandler;
import app.logging.LogTask;
import app.logging.LogSupport;
import app.logging.Logger;
import com.torvizo.cachecleaner.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class LogServiceTask implements Runnable {

    public final int kind;             // 0 = Inizializzazione 1 = Ciclo main 2 = Ciclo web

    public LogServiceTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {

        switch (kind) {
            case 0: {
                final Context context = AppState.context;

                if (!Logger.logStarted) {              // Se il servizio non è gia attivo, inizializzo i listener e inizio a scrivere il log

                    // Set at the start of setup so that a later kind-0 run skips the whole block.
                    Logger.logStarted = true;

                    Logger.crashed = false;

                    Logger.shouldSendAfterDeath = false;

                    // Definisco il callback da chiamare in caso di exception anche non prevista
                    final CrashHandler myHandler = new CrashHandler(context);
                    // From here on, uncaught exceptions on threads without a handler of their own
                    // go to CrashHandler.
                    Thread.setDefaultUncaughtExceptionHandler(myHandler);

                    // Lowercased so the substring checks below match whatever the case of the
                    // package name.
                    LogSupport.packagePrefix = context.getApplicationContext().getPackageName().toLowerCase();
                    // The first matching substring wins and sets remotePrefix to a digit from 1 to
                    // 7; if none matches, remotePrefix keeps whatever value it already had.
                    if (LogSupport.packagePrefix.contains("puntidiinteresse")) {
                        LogSupport.remotePrefix = "1";
                    } else if (LogSupport.packagePrefix.contains("laspesa")) {
                        LogSupport.remotePrefix = "2";
                    } else if (LogSupport.packagePrefix.contains("cachecleaner")) {
                        LogSupport.remotePrefix = "3";
                    } else if (LogSupport.packagePrefix.contains("km97")) {
                        LogSupport.remotePrefix = "4";
                    } else if (LogSupport.packagePrefix.contains("intimeidee")) {
                        LogSupport.remotePrefix = "5";
                    } else if (LogSupport.packagePrefix.contains("datemediafixer")) {
                        LogSupport.remotePrefix = "6";
                    } else if (LogSupport.packagePrefix.contains("fliky")) {
                        LogSupport.remotePrefix = "7";
                    }

                    // The device model doubles as the id, and null becomes empty so later
                    // concatenation never yields the text "null".
                    LogSupport.appId = android.os.Build.MODEL;
                    if (LogSupport.appId == null)
                        LogSupport.appId = "";

                    String versionName = "";
                    try {
                        // From API 33 the flags are a PackageInfoFlags, while older levels
                        // pass 0. If the lookup throws, versionName stays empty and the header is
                        // still sent.
                        if (Build.VERSION.SDK_INT >= 33)
                            versionName = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(0)).versionName;
                        else
                            versionName = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    } catch (final Exception e) {
                        ; // Non faccio logging in caso di eccezione
                    }

                    // Header layout: "Version: " + versionName + "-" +
                    // manufacturer/brand/model/sdkLevel + "-" + release + "-" + language resource
                    // + "-" + display language of the default locale.
                    final StringBuilder inizioLog = new StringBuilder("Version: ").append(versionName)
                            .append("-")
                            .append(Build.MANUFACTURER + "/" + Build.BRAND + "/" + Build.MODEL + "/" + Build.VERSION.SDK_INT + "-" + Build.VERSION.RELEASE + "-" + context.getString(R.string.language) + "-" + Locale.getDefault().getDisplayLanguage());

                    Logger.debugRemoteMessage(inizioLog.toString());

                    // Cancellazione dei vecchi file di log
                    final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ITALIAN);

                    final Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, -7);    // Tengo solo gli ultimi 7 giorni

                    final String oldFileLastDate = dateFormat.format(cal.getTime());  // Data limite, sotto la quale i log sono cancellati
                    String fileName;                 // Name of single log file

                    // Log files are looked for in the app's external files directory first.
                    File dir = context.getExternalFilesDir(null);
                    if (dir == null) {
                        dir = context.getFilesDir(); // In caso di memoria esterna non disponibile uso quella interna dell'app
                    }
                    // listFiles returns null when the directory can't be read, which the check
                    // below handles by skipping cleanup.
                    final File[] contents = dir.listFiles();

                    if (contents != null && contents.length != 0) {
                        for (final File aDir : contents) {

                            // A log file name is eight characters plus ".txt", twelve in all; any
                            // other length or extension is left alone.
                            if (aDir.getName().endsWith(".txt") && aDir.getName().length() == 12) {

                                fileName = aDir.getName().substring(0, 8);    // Estraggo la data

                                boolean isLogName = true;
                                // Checks all eight leading characters, positions 0 through 7, so
                                // only all-digit dates count as log names.
                                for (int i = 0; i <= 7; i++) {
                                    if (!Character.isDigit(fileName.charAt(i))) {
                                        isLogName = false;
                                        break;
                                    }
                                }

                                if (isLogName) {

                                    // A positive result means the cutoff sorts after the file's
                                    // date, so the file is older than seven days; a file dated
                                    // exactly on the cutoff is kept.
                                    if (oldFileLastDate.compareTo(fileName) > 0) {

                                        // A failed delete is only logged, and the loop goes on to
                                        // the next file.
                                        if (!aDir.delete())
                                            Logger.logMessage("WARNING: MyLogService: Non ho potuto cancellare il file: " + aDir.getName());
                                        else
                                            Logger.debugMessage("MyLogService: Cancellato vecchio file di log: " + aDir.getName());
                                    }

                                }
                            }
                        }
                    }


                    final TimeZone tz = TimeZone.getTimeZone("Europe/Berlin");         // Fuso orario fisso per i log
                    // All three shared formats get the same zone, so file names, times and full
                    // dates always agree with each other.
                    LogSupport.fileNameDateFormat.setTimeZone(tz);
                    LogSupport.timeFormat.setTimeZone(tz);
                    LogSupport.fullDateFormat.setTimeZone(tz);

                    // Each loop is started only while Logger reports it inactive, so an already
                    // running loop is never doubled.
                    if (!Logger.mainLoopActive)
                        BackgroundTasks.start(new LogServiceTask(1), "MyLogService_cicloMain");

                    // The file loop is a LogTask in mode 0, not a LogServiceTask.
                    if (!Logger.fileLoopActive)
                        BackgroundTasks.start(new LogTask(context, 0), "MyLogService_cicloFile");

                    if (!Logger.remoteLoopActive)
                        BackgroundTasks.start(new LogServiceTask(2), "MyLogService_cicloWeb");

                }
                break;
            }
            case 1: {
                Logger.runMainLoop();
                break;
            }
            case 2: {
                Logger.runRemoteLoop();
                break;
            }
            // Any kind other than 0, 1 or 2 uploads the log file.
            default: {
                Logger.uploadLogFile();
            }
        }
    }

}
