/*
 * Shows the launch screen. onCreate clears the AppState and ad state left by any earlier run,
 * relaxes StrictMode, inflates the splash layout, starts a background LogServiceTask and schedules
 * a FragmentRunnable half a second later. animateTitle, reached through the static
 * runAnimateTitle, spells the app name one letter per text view with staggered fade-ins, adds the
 * icon at the bottom and posts a TitleAnimator on the last letter. openMainScreen starts
 * MainActivity and finishes this activity after its transition.
 */
package com.torvizo.cachecleaner;

import androidx.appcompat.app.AppCompatDelegate;

import animation.TitleAnimator;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import app.cleaner.callbacks.LogServiceTask;

import app.logging.Logger;

import core.AppState;

import android.app.LocaleManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.cascasoft.admob.AdMob;
import com.cascasoft.admob.MyBanner;
import com.google.android.material.textview.MaterialTextView;

import helpers.FragmentRunnable;

import background.BackgroundTasks;

import ui.DialogUtils;

public class SplashActivity extends AppCompatActivity {

    /**
     * Static, so it lasts as long as the process; a second onCreate in the same process logs a
     * remote message and sets Logger.shouldSendAfterDeath.
     */
    public static boolean alreadyLaunched;

    private void animateTitle() {
        Logger.debugStackTrace();

        final LocaleListCompat lc;
        // From API 33 the per-app locales come from LocaleManager, and a missing manager gives an
        // empty list; earlier versions ask AppCompatDelegate.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
            final LocaleManager mLocaleManager = (LocaleManager) getSystemService(Context.LOCALE_SERVICE);
            lc = Build.VERSION.SDK_INT >= 33 && mLocaleManager != null ? LocaleListCompat.wrap(mLocaleManager.getApplicationLocales()) : LocaleListCompat.getEmptyLocaleList();
        }
        else {
            lc = AppCompatDelegate.getApplicationLocales();
        }

        /**
         * Contesto con la lingua scelta per l'app, usato per leggere il titolo
         */
        final Context sb;
        // On API 32 and below, when an app locale is chosen, the title is read from a context
        // built with that locale; otherwise this activity's own resources decide the language.
        if (Build.VERSION.SDK_INT <= 32 && !lc.isEmpty()) {
                Configuration overrideConf = new Configuration(getResources().getConfiguration());
                // ConfigurationCompat.setLocales takes the whole list from API 24; older versions
                // accept only the first locale.
                if (Build.VERSION.SDK_INT >= 24) {
                    ConfigurationCompat.setLocales(overrideConf, lc);
                }
                else {
                    if (!lc.isEmpty()) {
                        overrideConf.setLocale(lc.get(0));
                    }
                }
                sb = createConfigurationContext(overrideConf);
        } else{
            sb = this;
        }

            String intro = sb.getString(R.string.app_name);
            MaterialTextView[] words = new MaterialTextView[intro.length()];
            LinearLayoutCompat containerX = findViewById(R.id.splashContainerX);
            LinearLayoutCompat.LayoutParams lpX = new LinearLayoutCompat.LayoutParams(
                    LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                    LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
            // Spaces get a view but no animation, and gap shifts later letters back one slot, so
            // delays stay 300 ms apart with no pause for the space. For example, in "Ab Cd" the
            // letters start at 0, 300, 600 and 900 ms.
            int gap = 0;
            for (int w = 0; w < intro.length(); w++) {
                words[w] = new MaterialTextView(SplashActivity.this);
                words[w].setText(intro.substring(w, w + 1));
                words[w].setTextColor(Color.WHITE);
                words[w].setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                containerX.addView(words[w], lpX);
                char ca = intro.charAt(w);
                if (ca == ' ') {
                    gap--;
                } else {
                    Animation anim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_word_fade_in);
                    anim.setStartOffset((w + gap) * 300);
                    words[w].setAnimation(anim);
                }
            }

            FrameLayout containerY = findViewById(R.id.splashContainerY);
            FrameLayout.LayoutParams lpY = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            lpY.gravity = Gravity.BOTTOM;
            AppCompatImageView cat = new AppCompatImageView(SplashActivity.this);
            cat.setImageResource(R.drawable.icona);
            containerY.addView(cat, lpY);

            // Posting on the last letter's view runs the TitleAnimator once that view is attached;
            // indexing words.length - 1 assumes a non-empty app name.
            words[words.length - 1].post(new TitleAnimator(this, intro, words, cat, 1));

    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debugStackTrace();
        if( alreadyLaunched ) {
            Logger.logRemoteMessage("Lanciato di nuovo");
            Logger.shouldSendAfterDeath = true;
        }

        alreadyLaunched = true;

        super.onCreate(savedInstanceState);
        // Clears what a previous MainActivity may have left in AppState, matching
        // MainActivity.onDestroy, and destroys any banner or rewarded ad still held.
        AppState.activity = null;
        AppState.mode = 0;
        AppState.homeFragment = null;
        AppState.aboutFragment = null;
        AppState.context = getApplicationContext();
        AdMob.destroyBanner();
        if (AdMob.rewarded != null ) {
            AdMob.rewarded.destroyRewarded();
        }
        AdMob.rewarded = null;

        // permitAll turns off every thread-policy check, and the empty builder installs a VM
        // policy with nothing enabled.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it, and
        // FLAG_WATCH_OUTSIDE_TOUCH asks for an ACTION_OUTSIDE event when that happens.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        );
        setContentView(R.layout.activity_splash);

        BackgroundTasks.start( new LogServiceTask(0), "mylog-init"  );
        // The FragmentRunnable for this activity is scheduled 500 ms after the layout is set.
        DialogUtils.runDelayed(  500, new FragmentRunnable(this, 9));

    }

    @Override
    public void onDestroy() {
        Logger.debugStackTrace();
        super.onDestroy();
    }
    
    
    

    @Override
    public void onStart() {
        Logger.debugStackTrace();
        super.onStart();
    }
    





    @Override
    public void onStop() {
        Logger.debugStackTrace();
        super.onStop();
    }



    public final void openMainScreen() {
        // la lettura forza l'inizializzazione di AdMob
        MyBanner banner = AdMob.banner;

        // A missing or disabled WebView can show up either as a null CookieManager or as an
        // exception; both cases are only logged and startup continues.
        try {
            if (CookieManager.getInstance() == null) {
                Logger.logRemoteMessage("WebView non installato o disabilitato");
            }
        }
        catch (Exception e) {
            Logger.logRemoteMessage("WebView non installato o disabilitato");
        }

        startActivity(new Intent(this, MainActivity.class));
        // finishAfterTransition lets any exit transition play before the splash activity is
        // finished.
        finishAfterTransition();

    }

    /**
     * Static entry to the private animateTitle.
     */
    public static void runAnimateTitle(final SplashActivity sp) {
        sp.animateTitle();
    }


}
