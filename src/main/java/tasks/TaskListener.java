package tasks;

import java.util.concurrent.Executor;

/**
 * A listener added to a TaskResult, with the executor it runs on.
 */
public final class TaskListener {

    public final Executor executor;
    public final TaskCompletionListener listener;

    public TaskListener(Executor executor, TaskCompletionListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    public void dispatch(TaskResult task) {
        executor.execute(() -> {
            if (task.error == null) listener.onSuccess(task.result);
            else listener.onFailure(task.error);
        });
    }
}
