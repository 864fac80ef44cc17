package playlog;

import android.util.Log;

import java.util.Locale;

/**
 * Logger of the update code. Every line goes to android.util.Log under "PlayCore", prefixed with
 * this logger's tag.
 */
public final class ServiceLogger {

    public final String tag;

    // The number is the callers' own; the logger has no use for it.
    public ServiceLogger(String tag, int unused) {
        this.tag = tag;
    }

    public void log(String format, Object... args) {
        Log.d("PlayCore", format(tag, format, args));
    }

    public void info(String format, Object... args) {
        Log.i("PlayCore", format(tag, format, args));
    }

    public void logError(Throwable e, String format, Object... args) {
        Log.e("PlayCore", format(tag, format, args), e);
    }

    public static String format(String tag, String format, Object... args) {
        return tag + " : " + (args.length == 0 ? format : String.format(Locale.US, format, args));
    }
}
