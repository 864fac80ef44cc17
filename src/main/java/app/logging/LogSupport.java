package app.logging;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class LogSupport {

    public static final SimpleDateFormat fileNameDateFormat; // formato data nome del file
    public static final SimpleDateFormat timeFormat; // data per il formato locale, solo ora
    public static final SimpleDateFormat fullDateFormat; // data che viene inviata al server

    public static String remotePrefix; // prefisso dei messaggi inviati al server
    public static String packagePrefix; // prefisso del pacchetto, tolto dagli stacktrace

    public static String appId;
    public static File logFile; // file del log

    static {
        // A fixed locale keeps these numeric patterns independent of device settings.
        Locale locale = Locale.ITALIAN;
        fileNameDateFormat = new SimpleDateFormat("yyyyMMdd", locale);
        timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", locale);
        // Fixed-width 17 digits, so text order equals time order.
        fullDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", locale);
    }

    // mette un oggetto errore in stringa.
    public static synchronized String stackTraceToString(Exception ecc) {
        StringWriter errors = new StringWriter();
        PrintWriter out = new PrintWriter(errors);
        ecc.printStackTrace(out);
        return errors.toString();
    }
}
