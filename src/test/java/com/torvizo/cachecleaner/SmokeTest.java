/*
 * Starts the app through the splash and checks that Home is shown with mode 1, its action button
 * reading R.string.clear, a disclaimer text and the app name as its title.
 */
package com.torvizo.cachecleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import androidx.fragment.app.Fragment;

import core.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {

    @Test
    public void splashLeadsToTheHomeScreen() {
        MainActivity main = Screens.startApp();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The fragment in the container is the very instance that AppState keeps.
        assertSame(AppState.homeFragment, shown);
        assertEquals(1, AppState.mode);
        HomeFragment home = AppState.homeFragment;
        assertEquals(main.getString(R.string.clear), home.actionButton.getText().toString());
        assertNotNull(home.disclaimerText.getText());
        assertEquals(main.getString(R.string.app_name), home.titleText.getText().toString());
    }
}
