/*
 * Pairs the context with the UpdateService that UpdateComponent's provider creates alongside it.
 */
package update;

import android.content.Context;

public final class UpdateManager {

    public final Context context;
    public final UpdateService service;

    public UpdateManager(Context context, UpdateService service) {
        this.context = context;
        this.service = service;
    }
}
