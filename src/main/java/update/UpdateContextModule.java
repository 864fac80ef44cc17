package update;

import android.content.Context;

// The context that the update component is built from.
public final class UpdateContextModule {

    public final Context context;

    // The flag is the callers' own; the module has no use for it.
    public UpdateContextModule(Context context, boolean unused) {
        this.context = context;
    }
}
