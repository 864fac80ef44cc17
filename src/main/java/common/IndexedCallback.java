package common;

import app.logging.Logger;

import tasks.TaskCompletionListener;

// Failure listener of the update check: the error is logged.
public final class IndexedCallback implements TaskCompletionListener {

    public final int index;

    public IndexedCallback(int index) {
        this.index = index;
    }

    @Override
    public void onFailure(Exception e) {
        Logger.logRemoteException("WARNING: CheckUpdates(" + index + ")", e);
    }
}
