/*
 * Applies a ValueAnimator's current value to an image view, with the property chosen by mode.
 * Modes 0, 1 and 3 read the value as an Integer, while mode 2 and any other mode read it as a
 * Float. The animator must produce the matching type, or the cast throws ClassCastException.
 */
package app.cleaner.callbacks;

import android.animation.ValueAnimator;

import androidx.appcompat.widget.AppCompatImageView;

public final class SplashAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final int mode;
    public final AppCompatImageView view;

    public SplashAnimationUpdater(AppCompatImageView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {

        switch (mode) {
            case 0: {
                final int VALUE = (Integer) valueAnimator.getAnimatedValue();
                // Centers the view on the value; for example, a value of 500 with a width of 200
                // gives an x of 400.
                view.setX(VALUE - view.getWidth() / 2.0F);
                break;
            }
            case 1: {
                final int VALUE = (Integer) valueAnimator.getAnimatedValue();
                view.setY(VALUE);
                break;
            }
            case 2: {
                final float VALUE = (Float) valueAnimator.getAnimatedValue();
                view.setScaleX(VALUE);
                // The vertical scale mirrors the horizontal one around 1; for example, 0.8 gives
                // 1.2, so the two always sum to 2.
                view.setScaleY(2.0F - VALUE);
                break;
            }
            case 3: {
                final int VALUE = (Integer) valueAnimator.getAnimatedValue();
                // Identical to mode 1; both move the top edge to the value.
                view.setY(VALUE);
                break;
            }
            default: {
                final float VALUE = (Float) valueAnimator.getAnimatedValue();
                view.setScaleX(VALUE);
                view.setScaleY(2.0F - VALUE);
            }
        }
    }

}
