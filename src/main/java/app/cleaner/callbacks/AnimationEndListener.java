/*
 * Starts a fragment's entry setup once its transition animation ends, and only logs when an exit
 * animation ends. The constructor fixes the fragment, whether this is an enter animation, and a
 * type. Type 0 casts the fragment to HomeFragment, and any other type casts it to AboutFragment,
 * so each listener must be built with the matching fragment.
 */
package app.cleaner.callbacks;

import android.view.animation.Animation;

import app.logging.Logger;

import fragments.BaseFragment;

import com.torvizo.cachecleaner.HomeFragment;
import com.torvizo.cachecleaner.about.AboutFragment;

// Called at the end of the animation between fragments
public final class AnimationEndListener implements Animation.AnimationListener {
    
    public final BaseFragment fragment;
    public final boolean enter;
    public final int type;



    public AnimationEndListener(BaseFragment fragment, boolean enter, int type) {
        this.type = type;
        this.fragment = fragment;
        this.enter = enter;
    }
    
    @Override
    public void onAnimationEnd(Animation anim) {
        switch (type) {
            case 0:
                Logger.debugMessage("Home Animazione enter=" + enter + " finita");
                if (enter)
                    HomeFragment.bridgeAvvio((HomeFragment) fragment);
                break;
            default:
                Logger.debugMessage("About Animazione enter=" + enter + " finita");
                if (enter)
                    AboutFragment.startSetup((AboutFragment) fragment);
                break;
        }
    }

    /**
     * Repeat and start events do nothing; only the end of the animation triggers any work.
     */
    @Override
    public void onAnimationRepeat(Animation anim) {

    }

    @Override
    public void onAnimationStart(Animation anim) {

    }
    
}
