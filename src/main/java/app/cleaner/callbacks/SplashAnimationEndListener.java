package app.cleaner.callbacks;

import android.animation.Animator;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.logging.Logger;

import com.torvizo.cachecleaner.SplashActivity;

/**
 * When the splash animation ends, hides the image and opens the main screen.
 */
public final class SplashAnimationEndListener implements Animator.AnimatorListener {

    public final SplashActivity activity;          // Riferimento all'activity per poter eseguire l'apertura della mainscreen
    public final AppCompatImageView image;         // Immagine che terminata l'animazine da spegnere

    public SplashAnimationEndListener(SplashActivity activity, AppCompatImageView image) {
        this.activity = activity;
        this.image = image;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        // Non serve usare nulla
    }

    /**
     * Android calls onAnimationEnd after onAnimationCancel too, so a cancelled animation still
     * opens the main screen.
     */
    @Override
    public final void onAnimationEnd(Animator animator) {

        // GONE also frees the image's layout space before the main screen opens.
        image.setVisibility(View.GONE);
        Logger.debugMessage("Animazione finita");

        activity.openMainScreen();
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Non serve usare questo callback
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        // Non serve usare questo callback
    }

}
