package bars;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.R;
import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * A snackbar that CopyToClipboardListener builds itself. view is the bar's own layout.
 */
public final class BottomMessage extends BaseTransientBottomBar<BottomMessage> {

    // The theme attributes that select the Material snackbar layout.
    public static final int[] STYLE_ATTRS = {R.attr.snackbarButtonStyle, R.attr.snackbarTextViewStyle};

    public final FrameLayout view;

    public BottomMessage(Context context, ViewGroup parent, View content,
            com.google.android.material.snackbar.ContentViewCallback callback) {
        super(context, parent, content, callback);
        view = (FrameLayout) getView();
    }
}
