package app.cleaner.callbacks;

import androidx.activity.OnBackPressedCallback;

import com.torvizo.cachecleaner.MainActivity;

/**
 * Back callback whose target depends on mode: mode 0 holds a MainActivity. The fragment manager
 * keeps its own back callback.
 */
public final class FragmentBackCallback extends OnBackPressedCallback {

    public int mode;

    public Object target;

    /**
     * Hands the press to MainActivity in mode 0; any other mode does nothing.
     */
    @Override
    public void handleOnBackPressed() {
        switch (mode) {
            case 0:
                MainActivity.handleBackPress((MainActivity) target);
                break;
        }
    }

    /**
     * Callbacks for a MainActivity start enabled.
     */
    public FragmentBackCallback(MainActivity activity) {
        this(true);
        mode = 0;
        target = activity;
    }

    public FragmentBackCallback(boolean enabled) {
        super(enabled);
    }
    
    
}
