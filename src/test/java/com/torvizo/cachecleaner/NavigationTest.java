/*
 * Checks MainActivity once Screens.startApp has brought it to the Home tab: its first state,
 * switching between Home and About through the bottom menu, the refusal while a scan runs, Back,
 * the rating listener's store launch, the About info dialog and the privacy item. The helpers read
 * the fragment in the R.id.fragment container and the bottom menu's items. openAbout waits with
 * Screens.until until the About fragment is in place and every item is enabled. Tests read and set
 * AppState's static fields directly; mode reads 1 on Home and 2 on About.
 */
package com.torvizo.cachecleaner;

import static com.torvizo.cachecleaner.Screens.dialog;
import static com.torvizo.cachecleaner.Screens.message;
import static com.torvizo.cachecleaner.Screens.press;
import static com.torvizo.cachecleaner.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.cleaner.callbacks.RateDialogListener;

import com.torvizo.cachecleaner.about.AboutFragment;

import core.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * MainActivity's start, its bottom navigation, Back, the About tab and the privacy options.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Rebuilt for each test by startApp, so no test starts from another's navigation.
     */
    private MainActivity main;

    @Before
    public void startApp() {
        // Returns only after AppState.mode is 1 and Home's action button exists, so each test
        // begins on a Home screen whose views are built.
        main = Screens.startApp();
    }

    /**
     * The fragment currently in the R.id.fragment container, or null if there is none.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private MenuItem item(int id) {
        return main.bottomNavigation.getMenu().findItem(id);
    }

    /**
     * True only when every item of the bottom menu is enabled, and trivially for an empty menu;
     * the waits check it so that a test acts again only once the menu takes input.
     */
    private boolean itemsEnabled() {
        for (int i = 0; i < main.bottomNavigation.getMenu().size(); i++) {
            if (!main.bottomNavigation.getMenu().getItem(i).isEnabled()) return false;
        }
        return true;
    }

    private void openAbout() {
        // Selecting the item can finish on later turns of the main looper, so the state is polled
        // rather than asserted at once.
        main.bottomNavigation.setSelectedItemId(R.id.nav_about);
        until(() -> shown() instanceof AboutFragment && itemsEnabled());
    }

    @Test
    public void theMainScreenStartsOnHome() {
        View container = main.findViewById(R.id.container);
        assertTrue(container instanceof MyView);
        // The container's background must be a ColorDrawable, or the cast fails the test.
        assertEquals(main.getColor(R.color.pure_continer_background), ((ColorDrawable) container.getBackground()).getColor());
        assertTrue(main.backPressedCallback.isEnabled());
        // The back callback is active and pendingListener is set from the start, before any
        // navigation.
        assertNotNull(main.pendingListener);
        assertTrue(item(R.id.nav_home).isChecked());
        assertTrue(itemsEnabled());
        assertEquals(main.getString(R.string.home), main.getTitle().toString());
    }

    @Test
    public void theBottomItemsSwitchBetweenHomeAndAbout() {
        openAbout();
        assertEquals(2, AppState.mode);
        assertSame(AppState.aboutFragment, shown());
        assertEquals(main.getString(R.string.about), main.getTitle().toString());
        Fragment about = shown();
        // Selecting About while About is shown is accepted (true), but the same fragment instance
        // is still in place after the looper has run.
        assertTrue(main.onNavigationItemSelected(item(R.id.nav_about)));
        ShadowLooper.idleMainLooper();
        assertSame(about, shown());
        main.bottomNavigation.setSelectedItemId(R.id.nav_home);
        // Home's action button is waited on as well, so the test goes on only once Home's views
        // are rebuilt.
        until(() -> shown() instanceof HomeFragment && AppState.homeFragment.actionButton != null && itemsEnabled());
        assertEquals(1, AppState.mode);
    }

    @Test
    public void noItemWorksWhileAScanRuns() {
        Fragment home = shown();
        // Marking a scan as running makes the About item refused (false); after the looper runs,
        // neither the shown fragment nor the mode has changed.
        AppState.homeFragment.running = true;
        assertFalse(main.onNavigationItemSelected(item(R.id.nav_about)));
        ShadowLooper.idleMainLooper();
        assertSame(home, shown());
        assertEquals(1, AppState.mode);
    }

    @Test
    public void backOnAboutReturnsHome() {
        openAbout();
        // Back from About brings Home back with its item checked, instead of leaving the activity.
        main.getOnBackPressedDispatcher().onBackPressed();
        until(() -> shown() instanceof HomeFragment && AppState.mode == 1);
        assertTrue(item(R.id.nav_home).isChecked());
    }

    @Test
    public void backWithNothingPendingEndsInTheClosingDialog() {
        // With a result shown and cleanup finished, Back has nothing left to undo on Home and ends
        // in the closing dialog; its positive button finishes the activity.
        AppState.homeFragment.resultShown = true;
        AppState.homeFragment.cleanupFinished = true;
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(main.getString(R.string.thanks), message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theRatingOpensTheStorePageOnlyOnDays5And20() {
        // Called with a null dialog and day 5 while no app can take the store intent: nothing is
        // started, yet the activity is finishing.
        new RateDialogListener(main, 5).onClick(null, 0);
        assertNull("no store app, no page", shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());

        // The store intent is built the way the listener is expected to build it: a view of the
        // app's store page pinned to the store package. Registering a ResolveInfo for it lets the
        // package manager resolve it.
        Intent store = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + main.getPackageName())).setPackage("com.android.vending");
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.android.vending";
        storeApp.activityInfo.name = "StorePage";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        // With the page resolvable, day 6 starts nothing, and day 20 opens it with the same Uri
        // and package.
        new RateDialogListener(main, 6).onClick(null, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        new RateDialogListener(main, 20).onClick(null, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(store.getData(), opened.getData());
        assertEquals("com.android.vending", opened.getPackage());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheInfoDialog() {
        openAbout();
        View about = shown().getView();
        // The version line is R.string.version filled with "1.0".
        assertEquals(main.getString(R.string.version, "1.0"), ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.info).performClick();
        AlertDialog info = dialog();
        TextView message = info.findViewById(R.id.message_textview);
        Spanned text = (Spanned) message.getText();
        // The info message holds exactly one link, and LinkMovementMethod makes it clickable; the
        // positive button then closes the dialog.
        assertEquals(1, text.getSpans(0, text.length(), URLSpan.class).length);
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(info.isShowing());
    }

    @Test
    public void privacyOptionsShowTheConsentFormAndKeepTheScreen() {
        Fragment home = shown();
        // The privacy item returns false, so it is not kept selected, and the Home fragment stays;
        // a log line under PrivacyFormCallback shows that the consent form path ran.
        assertFalse(main.onNavigationItemSelected(item(R.id.nav_privacy_options)));
        ShadowLooper.idleMainLooper();
        assertSame(home, shown());
        assertFalse(ShadowLog.getLogsForTag("PrivacyFormCallback").isEmpty());
    }
}
