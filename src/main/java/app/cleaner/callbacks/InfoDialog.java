/*
 * Builds and shows a one-button information dialog. The message string is parsed as HTML into a
 * text view whose links can be tapped. The dialog carries the given title and an info icon, and
 * its Ok button closes it through DismissListener. Display goes through DialogUtils.show rather
 * than the builder's own show.
 */
package app.cleaner.callbacks;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.text.HtmlCompat;
import ui.DialogUtils;

import com.torvizo.cachecleaner.MainActivity;
import com.torvizo.cachecleaner.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textview.MaterialTextView;

public class InfoDialog {

    // Show a message just with the Ok button
    public static void showInfoDialog(MainActivity activity, String title, String message) {

        // Inflated with a null parent because the dialog builder supplies the container when the
        // view is set.
        final View DIALOG_LAYOUT = LayoutInflater.from(activity).inflate(R.layout.dialog_simpletext, null);
        final MaterialTextView INFO_MESSAGE = DIALOG_LAYOUT.findViewById(R.id.message_textview);
        // Without a LinkMovementMethod, links parsed from the HTML would render but not respond to
        // taps.
        INFO_MESSAGE.setMovementMethod(LinkMovementMethod.getInstance());
        INFO_MESSAGE.setText(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY));

        final MaterialAlertDialogBuilder INFO_DIALOG_BUILDER = new MaterialAlertDialogBuilder(activity);
        INFO_DIALOG_BUILDER.setTitle(title);
        INFO_DIALOG_BUILDER.setIcon(R.drawable.infoicon);
        INFO_DIALOG_BUILDER.setView(DIALOG_LAYOUT);
        INFO_DIALOG_BUILDER.setPositiveButton(R.string.ok, new DismissListener());

        DialogUtils.show(INFO_DIALOG_BUILDER);
    }

}
