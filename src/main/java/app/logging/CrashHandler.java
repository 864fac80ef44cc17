/*
 * Reacts to an uncaught exception: it logs the exception for the server, marks Logger as crashed,
 * opens ProcessoFenice in a new task, then stops the main log loop.
 */
package app.logging;

import android.content.Context;
import android.content.Intent;

import com.cascasoft.mylog.ProcessoFenice;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;

    public CrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ecc) {

        Logger.logRemoteException("GestoreEccezioni",
                ecc instanceof Exception ? (Exception) ecc : new Exception(ecc));

        // This is set before stopping, so the loops don't restart themselves and the file loop
        // starts the after-crash upload.
        Logger.crashed = true;

        // avvia ProcessoFenice
        Intent intent = new Intent(context, ProcessoFenice.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        Logger.mainLoopStop = true;
    }
}
