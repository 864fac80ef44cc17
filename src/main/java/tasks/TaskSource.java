/*
 * Adapts a completion listener onto its own TaskResult: a success becomes the task's result, a
 * failure its error.
 */
package tasks;

/**
 * The side that completes a TaskResult.
 */
public final class TaskSource implements TaskCompletionListener {

    public final TaskResult task = new TaskResult();

    @Override
    public void onSuccess(Object result) {
        task.setResult(result);
    }

    @Override
    public void onFailure(Exception e) {
        task.setError(e);
    }
}
