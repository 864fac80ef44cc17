package com.cascasoft.admob;

import android.app.Activity;

/**
 * Stand-in for the maker's rewarded ad: it never shows.
 */
public final class MyRewarded {

    public boolean showing = false;

    public MyRewarded(Activity activity) {
    }

    public void destroyRewarded() {
        showing = false;
    }
}
