package app.logging;

import K.h;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import androidx.appcompat.app.H_2;
import androidx.appcompat.app.s_2;
import androidx.appcompat.app.t_2;
import androidx.appcompat.app.v_2;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import r.g_2;

/**
 * kind picks the job: 0 and 1 run the file loop, 2 syncs app locales, 3 hands kind 4 to a new
 * thread, and any other value runs the default branch.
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
            case 2: {
                // sincronizza le lingue dell'app con il servizio "locale" di sistema
                int sdkInt = Build.VERSION.SDK_INT;
                // Below API 33 nothing is synced, but v_2.k is still set.
                if (sdkInt >= 33) {

                    Context context = this.context;
                    ComponentName componentName = new ComponentName(
                            context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // 1 is COMPONENT_ENABLED_STATE_ENABLED. The block ends by enabling the
                    // component, so later runs skip the sync.
                    if (context.getPackageManager().getComponentEnabledSetting(componentName) != 1) {
                        K.e_2 currentAppLocales;
                        if (sdkInt >= 33) {
                            g_2 delegates = v_2.l;
                            r.b_2 iterator = new r.b_2(delegates);
                            Object localeManager = null;
                            // Cleared weak references and delegates without a context are skipped.
                            // If none is usable, K.e_2.b stands for the current locales.
                            while (iterator.hasNext()) {
                                v_2 delegate = (v_2) ((WeakReference) iterator.next()).get();
                                if (delegate == null) {
                                    continue;
                                }
                                Context delegateContext = ((H_2) delegate).p;
                                if (delegateContext == null) {
                                    continue;
                                }
                                // si usa il primo contesto disponibile
                                localeManager = delegateContext.getSystemService("locale");
                                break;
                            }
                            if (localeManager != null) {
                                LocaleList locales = t_2.a(localeManager);
                                currentAppLocales = new K.e_2(new h(locales));
                            } else {
                                currentAppLocales = K.e_2.b;
                            }
                        } else {
                            currentAppLocales = v_2.h == null
                                    ? K.e_2.b
                                    : v_2.h;
                        }
                        // The string from D.g_2.e is pushed to the locale service only when the
                        // app has no locales of its own.
                        if (currentAppLocales.a.isEmpty()) {
                            String string = D.g_2.e(context);
                            Object systemService =
                                    context.getSystemService("locale");
                            if (systemService != null) {
                                t_2.b(
                                        systemService,
                                        s_2.a(string));
                            }
                        }
                        // Flag 1 is DONT_KILL_APP, so enabling the component does not stop the
                        // running process.
                        context.getPackageManager().setComponentEnabledSetting(
                                componentName, 1, 1);
                    }
                }
                v_2.k = true;

                return;
            }
            case 3:
                (new ThreadPoolExecutor(
                                0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()))
                        .execute(new LogTask(this.context, 4));
                return;
            default:
                // eseguito sul thread creato nel caso 3
                m.a_2 executor = new m.a_2(1);
                N1.e_2 diagnostics = o0.d_2.a;
                o0.d_2.t(this.context, executor, diagnostics, false);
        }
    }
}
