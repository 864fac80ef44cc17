/*
 * Immutable record of one log call, queued by Logger and formatted later by runMainLoop into a
 * file line and, when remote, a server line.
 */
package app.logging;

public final class LogEntry {
    public static int count = 0;
    public final int level;
    public final long timeMillis;
    public final String message;
    public final Exception exception;
    public final boolean remote;
    public final int sequence;

    public LogEntry(int level, long timeMillis, String message, Exception exception, boolean remote) {
        synchronized (this) {
            // questa classe viene istanziata solo all'interno di metodi synchronized
            this.level = level;
            this.timeMillis = timeMillis;
            this.message = message;
            this.exception = exception;
            this.remote = remote;
            // Remote entries take the next value of the static counter, for example 0, 1, 2 in
            // order; local entries get 0.
            if (remote) {
                this.sequence = count++;
            } else {
                this.sequence = 0;
            }
        }
    }
}
