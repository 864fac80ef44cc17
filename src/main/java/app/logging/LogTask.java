package app.logging;

import android.content.Context;

/**
 * kind picks the job: 0 and 1 run the file loop (1 restarts it after an error).
 */
public final class LogTask implements Runnable {
    public final int kind;
    public final Context context;

    public LogTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Logger.runFileLoop(this.context);
                return;
            case 1:
                Logger.runFileLoop(this.context);
                return;
        }
    }
}
