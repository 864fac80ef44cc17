/*
 * Sends an activity result to a HomeFragment handler chosen by action. Action 0 passes the result
 * on as a Boolean permission outcome, 1 continues the pre-cleanup flow, and any other value
 * re-verifies storage access. Only action 0 reads the result.
 */
package app.cleaner.callbacks;

import com.torvizo.cachecleaner.HomeFragment;

import androidx.activity.result.ActivityResultCallback;

// Result callback dispatching on action to the HomeFragment handlers.
public final class HomeResultCallback implements ActivityResultCallback {

    public final int action;
    public final HomeFragment fragment;

    public HomeResultCallback(HomeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (action) {
            case 0: { // permission result
                // The launcher for action 0 must deliver a Boolean, or the cast throws.
                HomeFragment.onPermissionResult(fragment, (Boolean) result);
                break;
            }
            case 1: {
                HomeFragment.bridgePrePuliziaSub2(fragment);
                break;
            }
            default: {
                HomeFragment.verifyStorageAccess(fragment);
                break;
            }
        }
    }
}
