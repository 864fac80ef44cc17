package format;

import java.util.Locale;

public final class SizeFormatter {

    private static final String[] UNITS = {"KB", "MB", "GB", "TB"};

    // Bytes below 1024 are shown as they are, larger sizes with one decimal: 1536 gives "1.5 KB".
    public static String format(long bytes) {
        if (bytes < 1024) return bytes + " B";
        double size = bytes;
        int unit = -1;
        do {
            size /= 1024;
            unit++;
        } while (size >= 1024 && unit < UNITS.length - 1);
        return String.format(Locale.getDefault(), "%.1f %s", size, UNITS[unit]);
    }
}
