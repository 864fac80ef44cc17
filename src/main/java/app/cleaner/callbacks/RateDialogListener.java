/*
 * Button handler for a rating dialog. For actions 5 and 20, it opens this app's Play Store page,
 * restricted to the store app, and then finishes AppState.activity. Every action finishes the
 * activity passed to the constructor.
 */
package app.cleaner.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import core.AppState;
import app.logging.Logger;

import com.torvizo.cachecleaner.MainActivity;

public final class RateDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final int action;

    public RateDialogListener(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Apre la scheda dell'app sul Play Store e chiude anche l'activity corrente dell'app
        if (action == 5 || action == 20) {
            final String PACKAGE_NAME = AppState.context.getPackageName();
            final Intent GO_TO_MARKET_INTENT = new Intent(Intent.ACTION_VIEW);
            GO_TO_MARKET_INTENT.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME));
            // Restricting the intent to the store package means that if the store is absent,
            // nothing can resolve it.
            GO_TO_MARKET_INTENT.setPackage("com.android.vending");
            // A null resolution skips the launch, so no ActivityNotFoundException is raised; a
            // failure during launch is only logged remotely.
            if (GO_TO_MARKET_INTENT.resolveActivity(AppState.context.getPackageManager()) != null) {
                try {
                    AppState.activity.startActivity(GO_TO_MARKET_INTENT);
                } catch (Exception e) {
                    Logger.logRemoteException("WARNING: Errore in rateOnMarket: ", e);
                }
            }
            // Runs even when the store page could not be opened.
            AppState.activity.finishAfterTransition();
        }
        // Runs for every action, including 5 and 20, so both activities finish on those two.
        activity.finishAfterTransition();
    }

}
