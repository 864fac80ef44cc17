package animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.cleaner.callbacks.SplashAnimationEndListener;
import app.cleaner.callbacks.SplashAnimationUpdater;

import com.google.android.material.textview.MaterialTextView;
import com.torvizo.cachecleaner.SplashActivity;

import java.util.ArrayList;

/**
 * Posted by SplashActivity once the title letters are laid out (mode 1, the only one): the image
 * hops from letter to letter over the title, skipping spaces, and lands with a squash each time;
 * a last squash ends in SplashAnimationEndListener, which opens the main screen.
 */
public final class TitleAnimator implements Runnable {

    public final SplashActivity activity;
    public final String intro;
    public final MaterialTextView[] words;
    public final AppCompatImageView image;
    public final int mode;

    public TitleAnimator(SplashActivity activity, String intro, MaterialTextView[] words, AppCompatImageView image, int mode) {
        this.activity = activity;
        this.intro = intro;
        this.words = words;
        this.image = image;
        this.mode = mode;
    }

    @Override
    public void run() {
        // The letters and the image have different parents, so x is measured in the window.
        int[] parent = new int[2];
        ((View) image.getParent()).getLocationInWindow(parent);
        int bottom = image.getTop();
        int top = bottom - image.getHeight();
        int x = image.getLeft() + image.getWidth() / 2;
        ArrayList<Animator> hops = new ArrayList<>();
        for (int w = 0; w < words.length; w++) {
            if (intro.charAt(w) == ' ') continue;
            int[] letter = new int[2];
            words[w].getLocationInWindow(letter);
            int centre = letter[0] - parent[0] + words[w].getWidth() / 2;
            AnimatorSet hop = new AnimatorSet();
            Animator move = animator(ValueAnimator.ofInt(x, centre), 0, 200);
            Animator up = animator(ValueAnimator.ofInt(bottom, top), 1, 100);
            Animator down = animator(ValueAnimator.ofInt(top, bottom), 3, 100);
            hop.play(move).with(up);
            hop.play(down).after(up);
            hop.play(animator(ValueAnimator.ofFloat(1.2f, 1f), 2, 80)).after(down);
            hops.add(hop);
            x = centre;
        }
        hops.add(animator(ValueAnimator.ofFloat(1f, 1.4f, 1f), 4, 300));
        AnimatorSet all = new AnimatorSet();
        all.playSequentially(hops);
        all.addListener(new SplashAnimationEndListener(activity, image));
        all.start();
    }

    private ValueAnimator animator(ValueAnimator animator, int updaterMode, long duration) {
        animator.addUpdateListener(new SplashAnimationUpdater(image, updaterMode));
        animator.setDuration(duration);
        return animator;
    }
}
