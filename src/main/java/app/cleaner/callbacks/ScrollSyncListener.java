/*
 * Keeps a second HorizontalScrollView aligned with the view it listens to by copying each new
 * scroll offset to it. The sync runs one way only: scrolling the target does not move the source.
 */
package app.cleaner.callbacks;

import android.view.View;
import android.widget.HorizontalScrollView;

// Mirrors a view's scroll position into another HorizontalScrollView.
public final class ScrollSyncListener implements View.OnScrollChangeListener {

    public final HorizontalScrollView scrollView;

    public ScrollSyncListener(HorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        this.scrollView.scrollTo(scrollX, scrollY);
    }

}
