/*
 * Forwards every bottom navigation selection to MainActivity, which decides what the selected item
 * does.
 */
package selection;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;
import com.torvizo.cachecleaner.MainActivity;

// Bottom navigation listener; the selection is handled by MainActivity.
public final class ItemSelectionListener implements NavigationBarView.OnItemSelectedListener {

    public final MainActivity activity;
    public final int action;

    public ItemSelectionListener(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // MainActivity's return value goes back to the bar: true shows the item as selected, false
        // leaves the selection unchanged.
        return activity.onNavigationItemSelected(item);
    }
}
