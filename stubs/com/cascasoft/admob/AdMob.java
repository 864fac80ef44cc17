package com.cascasoft.admob;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the maker's ad wrapper, which is not available here: no ad is ever loaded or shown.
 */
public final class AdMob {

    public static MyBanner banner;
    public static MyRewarded rewarded;

    public static void showAd(Activity activity) {
        Log.d("AdMob", "stand-in: no ad to show");
    }

    public static void destroyBanner() {
        if (banner != null) banner.handler.removeCallbacksAndMessages(null);
        banner = null;
    }
}
