package tasks;

import java.util.concurrent.Executor;

public final class TaskExecutors {
    // Runs the listener on the thread that completes the task.
    public static final Executor direct = Runnable::run;
}
