package app.cleaner.callbacks;

import update.UpdateManager;

// Holds an app update manager instance.
public final class ManagerHolder {
    public final UpdateManager manager;

    /**
     * The manager is stored as given; a null value is not rejected here.
     */
    public ManagerHolder(UpdateManager manager) {
        this.manager = manager;
    }
}
