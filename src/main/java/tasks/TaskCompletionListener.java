package tasks;

/**
 * Hears how a task ended; a listener overrides the outcome it cares about.
 */
public interface TaskCompletionListener {

    default void onSuccess(Object result) {
    }

    default void onFailure(Exception e) {
    }
}
