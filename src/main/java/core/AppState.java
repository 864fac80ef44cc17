package core;

import android.content.Context;

import com.torvizo.cachecleaner.HomeFragment;
import com.torvizo.cachecleaner.MainActivity;
import com.torvizo.cachecleaner.about.AboutFragment;

/**
 * Process-wide state. SplashActivity sets context and clears the rest; MainActivity and the two
 * fragments publish themselves here. mode is the fragment shown: 0 none, 1 home, 2 about.
 */
public final class AppState {
    public static MainActivity activity;
    public static int mode = 0;
    public static HomeFragment homeFragment;
    public static AboutFragment aboutFragment;
    public static Context context; // application context
}
