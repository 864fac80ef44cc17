package com.cascasoft.admob;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the maker's listener of the privacy options form: it logs the dismissal.
 */
public final class PrivacyFormCallback {

    public final Activity activity;
    public final int action;

    public PrivacyFormCallback(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    public void onConsentFormDismissed(Object formError) {
        Log.d("PrivacyFormCallback", "privacy options form dismissed, error=" + formError);
    }
}
