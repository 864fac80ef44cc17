package tasks;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The outcome of a piece of work: a result or an error, set once.
 */
public final class TaskResult {

    public final ConcurrentLinkedQueue<TaskListener> listeners = new ConcurrentLinkedQueue<>();
    public volatile boolean complete;
    public Object result;
    public Exception error;

    public void setResult(Object result) {
        synchronized (this) {
            if (complete) return;
            this.result = result;
            complete = true;
        }
        notifyListeners();
    }

    public void setError(Exception error) {
        synchronized (this) {
            if (complete) return;
            this.error = error;
            complete = true;
        }
        notifyListeners();
    }

    /**
     * Once the task is complete, hands its outcome to each listener added so far, once each, in
     * the order they were added. While it runs, listeners wait for setResult or setError.
     */
    public void notifyListeners() {
        if (!complete) return;
        TaskListener listener;
        while ((listener = listeners.poll()) != null) {
            listener.dispatch(this);
        }
    }
}
