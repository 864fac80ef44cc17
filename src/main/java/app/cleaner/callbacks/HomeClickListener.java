/*
 * Handles clicks on the Home screen controls using the action fixed at construction. Actions 0 and
 * 1 hand off to HomeFragment bridge methods. Actions 2 and 3 switch a card between GONE and
 * VISIBLE and rotate the matching icon. Actions 4 and 5 only set the fragment's cancelled flag,
 * and any value above 5 behaves like 5.
 */
package app.cleaner.callbacks;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.logging.Logger;

import com.torvizo.cachecleaner.HomeFragment;
import com.torvizo.cachecleaner.R;

import ui.DialogUtils;

// Click listener for the Home screen controls, selected by action:
//   0 pre-cleanup, 1 permission check, 2 expandIcon,
//   3 collapseIcon (report card), 4 annulla (cleanup), 5 annulla (simulation).
public final class HomeClickListener implements View.OnClickListener {

    public final int action;
    public final HomeFragment fragment;

    public HomeClickListener(HomeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                HomeFragment.bridgePrePulizia(fragment);
                break;
            case 1:
                HomeFragment.bridgeCheckPermessi(fragment);
                break;
            case 2: { // expandIcon -> firstCard
                Logger.debugRemoteMessage("espandi");
                // Only GONE counts as hidden; a card that is INVISIBLE takes the collapse branch
                // and is set to GONE.
                if (fragment.firstCard.getVisibility() == View.GONE) {
                    Animation animRotateUp = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.rotate_up_fast);
                    fragment.expandIcon.startAnimation(animRotateUp);
                    fragment.firstCard.setVisibility(View.VISIBLE);
                    // HomeTask action 0 resyncs the scroll widths now that the card is shown;
                    // collapsing posts nothing.
                    DialogUtils.post(new HomeTask(fragment, 0));
                }
                else {
                    Animation animRotateDown = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.rotate_down_fast);
                    fragment.expandIcon.startAnimation(animRotateDown);
                    fragment.firstCard.setVisibility(View.GONE);
                }
                break;
            }
            case 3: { // collapseIcon -> resultCard
                Logger.debugRemoteMessage("espandi report");
                if (fragment.resultCard.getVisibility() == View.GONE) {
                    Animation animRotateUp = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.rotate_up_fast);
                    fragment.collapseIcon.startAnimation(animRotateUp);
                    fragment.resultCard.setVisibility(View.VISIBLE);
                    // HomeTask action 4 resyncs the widths and also scrolls the results view so
                    // the opened report card moves into view.
                    DialogUtils.post(new HomeTask(fragment, 4));

                }
                else {
                    Animation animRotateDown = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.rotate_down_fast);
                    fragment.collapseIcon.startAnimation(animRotateDown);
                    fragment.resultCard.setVisibility(View.GONE);
                }
                break;
            }
            case 4: // annulla cleanup
                // Nothing is stopped here directly. The flag only takes effect in code that reads
                // it, such as the HomeTask progress tick, which stops rescheduling itself once it
                // sees the flag.
                fragment.cancelled = true;
                Logger.debugRemoteMessage("Pulizia annullata");
                break;
            default: // 5 annulla simulation
                fragment.cancelled = true;
                Logger.debugRemoteMessage("Simulazione annullata");
                break;
        }
    }

}
