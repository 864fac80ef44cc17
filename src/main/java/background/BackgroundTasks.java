package background;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Named background work on one pool of threads.
 */
public final class BackgroundTasks {

    private static ExecutorService pool;

    // Runs the task on a background thread that carries the given name while it runs.
    public static synchronized void start(Runnable task, String name) {
        if (pool == null) pool = Executors.newCachedThreadPool();
        pool.execute(() -> {
            Thread.currentThread().setName(name);
            task.run();
        });
    }

    // Called when the log loops have stopped: tasks already given still run, and a later start
    // makes a new pool.
    public static synchronized void finish() {
        if (pool != null) pool.shutdown();
        pool = null;
    }
}
