package fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import app.logging.Logger;

import com.torvizo.cachecleaner.MainActivity;

// Logs each fragment attached to MainActivity's fragment manager; startup task 4 adds it and
// onDestroy removes it.
public final class PendingListener implements FragmentOnAttachListener {

    public final MainActivity activity;
    public final int action;

    public PendingListener(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        Logger.debugMessage("onAttachFragment " + fragment.getClass().getSimpleName() + " in " + activity.getLocalClassName());
    }
}
