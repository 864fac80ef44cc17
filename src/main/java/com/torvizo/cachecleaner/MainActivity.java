/*
 * Hosts the app's main screen. onCreate inflates the layout, colors the container, registers an
 * intent-sender result launcher and hands a MainActivityTask to DialogUtils.criticalOperation,
 * while the static runStartup runs avvio, which publishes this activity in AppState, recreates the
 * rewarded ad, hooks the back callback and starts a background MainActivityTask. Bottom-navigation
 * selections swap HomeFragment or AboutFragment into R.id.fragment, using AppState.mode to skip a
 * swap to the screen already shown. handleBackPress is the static entry to the back logic.
 * onDestroy undoes this wiring and resets the shared AppState fields to their idle values.
 */
package com.torvizo.cachecleaner;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import results.ResultCallback;

import app.cleaner.callbacks.FragmentBackCallback;
import app.cleaner.callbacks.MainActivityTask;
import app.cleaner.callbacks.RateDialogListener;

import app.logging.Logger;

import background.BackgroundTasks;

import core.AppState;

import fragments.PendingListener;
import androidx.activity.result.contract.ActivityResultContracts;

import com.torvizo.cachecleaner.about.AboutFragment;
import com.cascasoft.admob.AdMob;
import com.cascasoft.admob.MyRewarded;
import com.cascasoft.admob.PrivacyFormCallback;
import com.google.android.gms.internal.consent_sdk.zza;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import ui.DialogUtils;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity {

    /**
     * Unused.
     */
    public static final int DEFAULT_FLAG = 0;
    /**
     * Created in avvio and added to the back-pressed dispatcher there; onDestroy removes it from
     * the dispatcher and clears it.
     */
    public FragmentBackCallback backPressedCallback;
    /**
     * Registered in onCreate with the StartIntentSenderForResult contract and a ResultCallback;
     * onDestroy unregisters and clears it.
     */
    public ActivityResultLauncher activityLauncher;
    /**
     * When set, onDestroy detaches it from the fragment manager through removeListener before
     * clearing it.
     */
    public PendingListener pendingListener;
    /**
     * Looked up in avvio, so it is null until startup has run; setNavigationEnabled reads its menu
     * and needs it set.
     */
    public BottomNavigationView bottomNavigation;

    /**
     * Publishes this activity through AppState.activity, then destroys any previous rewarded ad
     * before replacing it with a new MyRewarded bound to this activity, so only one instance is
     * held. It then adds the back callback, finds the navigation view and starts a
     * MainActivityTask on a background task named avvioInBackground.
     */
    private void avvio() {
        Logger.debugStackTrace();

        AppState.activity = this;
        if( AdMob.rewarded != null ) {
            AdMob.rewarded.destroyRewarded();
        }
        AdMob.rewarded = null;
        AdMob.rewarded = new MyRewarded(this);
        backPressedCallback = new FragmentBackCallback(  this );
        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        dispatcher.addCallback( backPressedCallback );
        bottomNavigation = findViewById(R.id.bottomNavigation);

        BackgroundTasks.start(new MainActivityTask(this, 4), "avvioInBackground");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debugStackTrace();

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call stays ahead of
        // inflating the layout.
        getDelegate().requestWindowFeature( Window.FEATURE_ACTIVITY_TRANSITIONS );
        setContentView(R.layout.activity_main);

        // Resources.getColor with a Theme argument exists only from API 23; older versions use the
        // one-argument form with a separate light color resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            findViewById(R.id.container).setBackgroundColor(getResources().getColor(R.color.pure_continer_background, getTheme()));
        else
            findViewById(R.id.container).setBackgroundColor(getResources().getColor(R.color.pure_continer_background_light));

        // Result launchers must be registered before the activity reaches STARTED, which is why
        // this happens in onCreate.
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new ResultCallback(9));
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new ResultCallback(9));

        DialogUtils.criticalOperation(new MainActivityTask(this, 3));

    }


    /**
     * Static entry that lets code outside this class run the private startup routine avvio.
     */
    public static void runStartup(MainActivity a) {
        a.avvio();
    }



    @Override
    public void onResume() {
        Logger.debugStackTrace();
        super.onResume();
        // The banner is reloaded on each resume, but only once AdMob.banner exists; a null banner
        // is skipped.
        if( AdMob.banner != null ) {
            AdMob.banner.ricarica();
        }
    }


    @Override
    public void onPause() {
        Logger.debugStackTrace();
        super.onPause();
    }


    /**
     * Adds and removes the listener that logs each fragment attached to this activity.
     */
    public final void addListener(PendingListener listener) {
        getSupportFragmentManager().addFragmentOnAttachListener(listener);
    }

    public final void removeListener(PendingListener listener) {
        getSupportFragmentManager().removeFragmentOnAttachListener(listener);
    }

    /**
     * Sets the enabled state of each bottom menu item, read fresh from the menu on every pass.
     */
    public final void setNavigationEnabled(final boolean enabled) {
        for (int i = 0; i < bottomNavigation.getMenu().size(); i++) {
            final MenuItem item = bottomNavigation.getMenu().getItem(i);
            item.setEnabled(enabled);
        }
    }

    /**
     * Handles the selection of a bottom navigation item
     *
     * @param item - selected menu item
     */
    public boolean onNavigationItemSelected(MenuItem item) {
        Logger.debugStackTrace();

        // While the home screen is shown (mode 1) and its fragment's running flag is set, every
        // selection is refused by returning false.
        if (AppState.mode == 1 && AppState.homeFragment.running)
            return false;

        int itemId = item.getItemId();
        /**
         * If this fragment is already shown nothing is replaced
         */
        if (itemId == R.id.nav_home) {
            Logger.debugRemoteMessage("nav_home");
            // A replace happens only when home is not already the current mode; otherwise the
            // selection is accepted without a transaction. All items are disabled before
            // committing, and commitAllowingStateLoss lets the swap go ahead even after state was
            // saved, at the cost of losing that change on restore.
            if (AppState.mode != 1) {
                setNavigationEnabled(false);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.fragment_open_enter, R.anim.fragment_open_exit, R.anim.fragment_back_enter, R.anim.fragment_back_exit);
                transaction.replace(R.id.fragment, new HomeFragment(), null);
                transaction.commitAllowingStateLoss();
                item.setChecked(true);
                setTitle(item.getTitle());
                return true;
            }
            return true;
        } else if (itemId == R.id.nav_about) {
            Logger.debugRemoteMessage("nav_about");
            // Same pattern as the home branch, keyed on mode 2 for the about screen.
            if (AppState.mode != 2) {
                setNavigationEnabled(false);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.fragment_open_enter, R.anim.fragment_open_exit, R.anim.fragment_back_enter, R.anim.fragment_back_exit);
                transaction.replace(R.id.fragment, new AboutFragment(), null);
                transaction.commitAllowingStateLoss();
                setTitle(item.getTitle());
                item.setChecked(true);
                return true;
            }
            return true;
        } else if (itemId == R.id.nav_privacy_options) {
            Logger.debugRemoteMessage("nav_privacy_options");
            // Passes this activity and a PrivacyFormCallback through the consent SDK call chain;
            // this branch then falls through to return false, so the item does not become the
            // checked one.
            zza.zza(this).zzc().zze(this, new PrivacyFormCallback(this, 0) );
        }
        return false;
    }




    /**
     * Mode 1 lets the home fragment consume the press first, and if manageOnBackPressed returns
     * false the code falls through to the exit dialog. Mode 2 hands a MainActivityTask to
     * criticalOperation and returns with no dialog. Any other mode, including 0 after onDestroy,
     * shows the dialog directly.
     */
    private void onMyBackPressed() {
            Logger.debugRemoteStackTrace();

            Calendar calendar = Calendar.getInstance();
            // Calendar.DATE is the day of the month, which is passed to the RateDialogListener on
            // the positive button.
            final int day = calendar.get(Calendar.DATE);

            switch (AppState.mode) {

                case 1:
                    if (AppState.homeFragment.manageOnBackPressed()) return;
                    break;

                case 2:
                    DialogUtils.criticalOperation(new MainActivityTask(this, 0));
                    return;
            }

            //if it arrives here it asks before closing the app
            MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
            dialog.setTitle(R.string.app_name);
            dialog.setIcon(R.drawable.ic_launcher_foreground);
            dialog.setMessage(R.string.thanks);
            dialog.setPositiveButton(R.string.constructive_critic, new RateDialogListener(MainActivity.this, day));
            // A null listener makes the negative button just dismiss the dialog.
            dialog.setNegativeButton(R.string.close_the_app, null);
            DialogUtils.show(dialog);
    }

    @Override
    public void onStop() {
        Logger.debugStackTrace();
        super.onStop();
    }

    @Override
    public void onStart() {
        Logger.debugStackTrace();
        super.onStart();
    }

    /**
     * Runs when the user press the back button in his device
     * Pressione pulsante back nel dispositivo
     * <p>
     */

    public static void handleBackPress(MainActivity activity) {
                activity.onMyBackPressed();
        }

    @Override
    public void onDestroy() {
        // Teardown mirrors avvio and onCreate. The callback, fragment listener, navigation
        // listener and launcher are released, the banner and rewarded ads are destroyed, and
        // AppState goes back to mode 0 with no activity or fragments, so no static field keeps
        // this activity alive.
        Logger.debugStackTrace();
        backPressedCallback.remove();
        backPressedCallback = null;
        if (pendingListener != null) removeListener(pendingListener);
        pendingListener = null;
        if(bottomNavigation != null) bottomNavigation.setOnItemSelectedListener(null);
        bottomNavigation = null;
        activityLauncher.unregister();
        activityLauncher = null;
        AdMob.destroyBanner();
        if (AdMob.rewarded != null ) {
            AdMob.rewarded.destroyRewarded();
        }
        AdMob.rewarded = null;
        AppState.activity = null;
        AppState.mode = 0;
        AppState.homeFragment = null;
        AppState.aboutFragment = null;

        super.onDestroy();

        // The logger flag is raised only after super.onDestroy has returned.
        Logger.mainLoopStop = true;
    }

    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Below API 25 the night bits are cleared from the override configuration. For example,
        // NIGHT_YES with TYPE_NORMAL (0x21) becomes 0x01, night undefined.
        if (Build.VERSION.SDK_INT < 25) overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        super.applyOverrideConfiguration(overrideConfiguration);
    }


}
