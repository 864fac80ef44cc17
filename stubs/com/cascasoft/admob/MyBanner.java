package com.cascasoft.admob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the maker's banner: it never gets an ad view, so view stays null.
 */
public final class MyBanner {

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TemplateView template;
    public View view;

    public MyBanner(Context context, TemplateView template) {
        this.template = template;
    }

    // Reloads the ad; the stand-in has none to load.
    public void ricarica() {
        template.setVisibility(View.GONE);
    }
}
