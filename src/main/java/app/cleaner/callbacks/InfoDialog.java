package app.cleaner.callbacks;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.K_2;
import androidx.appcompat.app.j_2;

import alerts.AlertDialogBuilder;
import dialogs.DialogUtils;
import text.HtmlUtils;

import com.torvizo.cachecleaner.MainActivity;
import com.torvizo.cachecleaner.R;
import com.google.android.material.textview.MaterialTextView;

public class InfoDialog extends K_2 {

    // Show a message just with the Ok button
    public static void showInfoDialog(MainActivity activity, String title, String message) {

        // Inflated without a parent because the builder params receive the whole layout.
        final View DIALOG_LAYOUT = LayoutInflater.from(activity).inflate(R.layout.dialog_simpletext, null);
        final MaterialTextView INFO_MESSAGE = DIALOG_LAYOUT.findViewById(R.id.message_textview);
        // LinkMovementMethod makes the links in the HTML message respond to taps; without it they
        // are shown but inert.
        INFO_MESSAGE.setMovementMethod(LinkMovementMethod.getInstance());
        INFO_MESSAGE.setText(HtmlUtils.fromHtml(message));

        final AlertDialogBuilder INFO_DIALOG_BUILDER = new AlertDialogBuilder(activity);
        final j_2 PARAMS = (j_2) INFO_DIALOG_BUILDER.params;
        PARAMS.e = title;
        PARAMS.c = R.drawable.infoicon;
        PARAMS.q = DIALOG_LAYOUT;
        INFO_DIALOG_BUILDER.setPositiveButton(R.string.ok, new DismissListener());

        // The dialog's only button is Ok, and it just dismisses.
        DialogUtils.show(INFO_DIALOG_BUILDER);
    }

}
