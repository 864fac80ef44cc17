package com.cascasoft.admob;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the maker's consent set-up: no consent is asked, since no ad is shown.
 */
public final class UMP2 {

    public static void init(Activity activity) {
        Log.d("UMP2", "stand-in: no consent to ask");
    }
}
