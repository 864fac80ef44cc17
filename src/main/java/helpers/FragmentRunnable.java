package helpers;

import com.torvizo.cachecleaner.MyView;
import com.torvizo.cachecleaner.SplashActivity;

// Runnable tasks posted by the views and activities, selected by action:
//   8 redraws a MyView, 9 starts the splash title animation.
public final class FragmentRunnable implements Runnable {

    public final Object target;
    public final int action;

    public FragmentRunnable(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 8:
                ((MyView) target).invalidate();
                break;
            case 9:
                SplashActivity.runAnimateTitle((SplashActivity) target);
                break;
        }
    }
}
