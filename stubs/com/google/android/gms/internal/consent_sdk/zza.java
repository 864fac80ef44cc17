package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;
import android.content.Context;

import com.cascasoft.admob.PrivacyFormCallback;

/**
 * Stand-in for the consent SDK entry that MainActivity calls (no registry here serves that SDK):
 * the privacy options form is dismissed at once, with no error.
 */
public final class zza {

    public static zza zza(Context context) {
        return new zza();
    }

    public zza zzc() {
        return this;
    }

    public void zze(Activity activity, PrivacyFormCallback callback) {
        callback.onConsentFormDismissed(null);
    }
}
