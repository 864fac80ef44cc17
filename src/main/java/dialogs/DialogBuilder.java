/*
 * Builds Material alert dialogs with one added method that sets a negative button labelled Cancel.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.torvizo.cachecleaner.R;

/**
 * MaterialAlertDialogBuilder with a negative button whose label is always Cancel.
 */
public class DialogBuilder extends MaterialAlertDialogBuilder {

    public DialogBuilder(Context context) {
        super(context);
    }

    /**
     * Returns this builder's own type, so calls can keep chaining on DialogBuilder.
     */
    public DialogBuilder setNegativeAction(DialogInterface.OnClickListener listener) {
        setNegativeButton(R.string.cancel, listener);
        return this;
    }
}
