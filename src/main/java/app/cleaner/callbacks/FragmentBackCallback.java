package app.cleaner.callbacks;

import a0.Q_2;
import functions.Callback;

import android.util.Log;

import com.torvizo.cachecleaner.MainActivity;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Back callback whose target depends on mode: mode 1 holds a Q_2, mode 0 holds a MainActivity.
 */
public final class FragmentBackCallback {

    public int mode;

    public boolean enabled;
    public final CopyOnWriteArrayList callbacks;
    public Object target;

    public final void remove() {

    }

    /**
     * Only mode 1 reacts to a cancelled back gesture; any other mode does nothing.
     */
    public void handleBackCancelled() {
        switch (mode) {
            case 1: {
                Q_2 fragmentManager = (Q_2) target;
                if (Q_2.I(3)) {
                    Log.d("FragmentManager", "handleOnBackCancelled. PREDICTIVE_BACK = true fragment manager " + fragmentManager);
                }
                if (Q_2.I(3)) {
                    Log.d("FragmentManager", "cancelBackStackTransition for transition " + fragmentManager.h);
                }
                a0.a_2 transition = fragmentManager.h;
                // With no transition stored in h there is nothing to cancel.
                if (transition != null) {
                    transition.r = false;
                    transition.d();
                    a0.a_2 currentTransition = fragmentManager.h;
                    D.a_2 cancelRunnable = new D.a_2(fragmentManager, 14);
                    // The list p is created on first use so the runnable can always be appended.
                    if (currentTransition.p == null) {
                        currentTransition.p = new ArrayList<>();
                    }
                    currentTransition.p.add(cancelRunnable);
                    fragmentManager.h.e(false, true);
                    // The flag i is true only while z and C run, and h is cleared only after both
                    // have finished.
                    fragmentManager.i = true;
                    fragmentManager.z(true);
                    fragmentManager.C();
                    fragmentManager.i = false;
                    fragmentManager.h = null;
                }
                break;
            }
        }
    }

    public Callback callback;

    /**
     * Callbacks for a Q_2 start disabled, while those for a MainActivity start enabled.
     */
    public FragmentBackCallback(Q_2 fragmentManager) {
        this(false);
        mode = 1;
        target = fragmentManager;
    }

    public FragmentBackCallback(MainActivity activity) {
        this(true);
        mode = 0;
        target = activity;
    }

    public FragmentBackCallback(boolean enabled) {
        this.enabled = enabled;
        callbacks = new CopyOnWriteArrayList();
    }
    
    
}
