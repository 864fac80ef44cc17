/*
 * Handles a dialog button press by running the action fixed at construction, after casting the
 * target to the type that action needs. Actions 0 and 4 to 6 call HomeFragment bridge methods, 2
 * and 3 set completion flags on the fragment, and 1 opens a follow-up dialog. Action 7, and any
 * value outside 0 to 6, finishes a ProcessoFenice. The index of the pressed button is never read,
 * so every button of a dialog behaves the same.
 */
package app.cleaner.callbacks;

import android.content.DialogInterface;

import app.logging.Logger;

import core.AppState;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.torvizo.cachecleaner.HomeFragment;
import com.torvizo.cachecleaner.R;
import com.cascasoft.mylog.ProcessoFenice;

import ui.DialogUtils;

// Dialog button listener dispatching on action to the HomeFragment handlers;
// the last action finishes a ProcessoFenice activity.
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final Object target;
    public final int action;

    public DialogClickListener(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: // exit without permissions
                HomeFragment.bridgeExitWithoutPermissions((HomeFragment) target);
                break;
            // The new dialog's only button reuses this class with action 6, so confirming the
            // explanation leads to the permission request. setCancelable(false) stops back presses
            // and outside taps from dismissing the dialog.
            case 1: { // explain the permissions, then ask for them
                var f = (HomeFragment) target;
                Logger.debugRemoteMessage("intende dare permessi");
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(AppState.activity);
                builder.setTitle(R.string.app_name);
                builder.setCancelable(false);
                builder.setIcon(R.drawable.ic_info_warning);
                // The app name fills the format argument of the msg_permessi string.
                builder.setMessage(AppState.activity.getString(R.string.msg_permessi,
                        AppState.activity.getString(R.string.app_name)));
                builder.setPositiveButton(R.string.button_exit, new DialogClickListener(f, 6));
                DialogUtils.show(builder);
                break;
            }
            case 2: {
                var f = (HomeFragment) target;
                // Action 2 also marks the result as shown, while action 3 only marks cleanup as
                // finished.
                f.cleanupFinished = true;
                f.resultShown = true;
                break;
            }
            case 3:
                ((HomeFragment) target).cleanupFinished = true;
                break;
            case 4:
                HomeFragment.bridgePrePuliziaSub1AfterAd((HomeFragment) target);
                break;
            case 5:
                HomeFragment.bridgeAnalisiSub1AfterAd((HomeFragment) target);
                break;
            case 6:
                HomeFragment.bridgeChiediPermessi((HomeFragment) target);
                break;
            default: // 7
                // The target must be a ProcessoFenice here, or the cast throws.
                // finishAfterTransition closes that activity after any return transition.
                ProcessoFenice f = (ProcessoFenice) target;
                f.finishAfterTransition();
                break;
        }
    }
}
