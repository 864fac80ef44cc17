/*
 * Copies a text view's content to the system clipboard and then shows a five-second sliding
 * confirmation bar. onClick labels the clip with the app name and looks for a host for the bar by
 * walking up from the fragment's root view. It inflates the snackbar content layout, choosing the
 * variant from the theme's attributes, wraps it in a BottomMessage and shows it. The two private
 * helpers exist only for that construction.
 */
package app.cleaner.callbacks;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.logging.Logger;

import bars.BottomMessage;

import core.AppState;

import com.torvizo.cachecleaner.HomeFragment;
import com.torvizo.cachecleaner.R;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.textview.MaterialTextView;

// Click listener for the report lines: copies the line's text to the
// clipboard and shows a confirmation snackbar.
public final class CopyToClipboardListener implements View.OnClickListener {

    public final HomeFragment fragment;
    public final MaterialTextView message;

    public CopyToClipboardListener(HomeFragment fragment, MaterialTextView message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        var f = fragment;
        var txt = message;
        Logger.debugRemoteMessage("copiato negli appunti");
        // Uses the shared activity in AppState, so AppState.activity must be set when a line is
        // clicked.
        ClipboardManager clipboard = (ClipboardManager) AppState.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is read at click time, so the clip holds what the line shows now, not what it
        // showed when the listener was made.
        ClipData clip = ClipData.newPlainText(f.getString(R.string.app_name), txt.getText());
        clipboard.setPrimaryClip(clip);
        final CharSequence text = f.rootView.getResources().getText(R.string.copiato_negli_appunti);
        int duration = 5000;

        final BottomMessage instance;
        final ViewGroup targetParent = findSuitableParent(f.rootView);
        // A root view with no CoordinatorLayout or FrameLayout above it leaves no host, and the
        // click throws after the clipboard has already been set.
        if (targetParent == null) {
            throw new IllegalArgumentException(
                    "No suitable parent found from the given view. Please provide a valid view.");
        }

        final Context context = targetParent.getContext();
        // The material layout is used when the theme resolves both snackbar style attributes,
        // otherwise the design layout is used. Passing false inflates it against targetParent's
        // layout params without attaching it.
        final SnackbarContentLayout content =
                (SnackbarContentLayout) LayoutInflater.from(context)
                        .inflate(
                                hasSnackbarButtonStyleAttr(context)
                                        ? R.layout.mtrl_layout_snackbar_include
                                        : R.layout.design_layout_snackbar_include,
                                targetParent,
                                false);
        instance = new BottomMessage(context, targetParent, content, content);

        // The message view is found through the bar view's first child, so this relies on the
        // content layout sitting at index 0.
        final SnackbarContentLayout contentLayout = (SnackbarContentLayout) instance.view.getChildAt(0);
        final TextView messageView = contentLayout.getMessageView();
        messageView.setText(text);

        instance.setDuration(duration);

        instance.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE);
        instance.show();

    }


    /**
     * Reads the first two entries of BottomMessage.STYLE_ATTRS from the context's theme.
     * getResourceId returns the -1 default for an unset entry, so both must resolve for true. The
     * TypedArray is recycled before returning.
     */
    private static boolean hasSnackbarButtonStyleAttr(Context context) {
        TypedArray snackbarStyle = context.obtainStyledAttributes(BottomMessage.STYLE_ATTRS);
        int buttonStyle = snackbarStyle.getResourceId(0, -1);
        int actionTextColorAlpha = snackbarStyle.getResourceId(1, -1);
        snackbarStyle.recycle();
        return buttonStyle != -1 && actionTextColorAlpha != -1;
    }



    /**
     * Walks from the view up through its parents. A CoordinatorLayout is returned as soon as it is
     * met, and so is the FrameLayout with id android.R.id.content. Each other FrameLayout
     * overwrites the fallback, so the highest such frame is returned when neither is found, and
     * null when there is no frame at all.
     */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        do {
            if (view instanceof CoordinatorLayout) {
                // We've found a CoordinatorLayout, use it
                return (ViewGroup) view;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    // The decor content view: no CoordinatorLayout in the hierarchy, so use it.
                    return (ViewGroup) view;
                } else {
                    // It's not the content view but we'll use it as our fallback
                    fallback = (ViewGroup) view;
                }
            }

            // Crawl up the view hierarchy
            final ViewParent parent = view.getParent();
            // A parent that is not a View, as at the top of a window's hierarchy, ends the walk.
            view = parent instanceof View ? (View) parent : null;
        } while (view != null);

        // No CoordinatorLayout or content view found, so use the fallback
        return fallback;
    }
}
