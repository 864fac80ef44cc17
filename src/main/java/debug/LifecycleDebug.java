package debug;

public final class LifecycleDebug {

    public static String concat(int number, String prefix) {
        return prefix + number;
    }

    // Marks the level of a log line: 1 log, 2 debug. Error lines carry " ERRORE-" instead.
    public static String levelPrefix(int level) {
        return level == 1 ? " LOG-" : " DEBUG-";
    }
}
