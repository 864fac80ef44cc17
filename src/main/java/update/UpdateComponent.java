/*
 * Holds a scoped provider whose factory builds an UpdateManager, with a new UpdateService, from
 * the module's context.
 */
package update;

import play.appupdate.Provider;
import play.appupdate.ScopedProvider;

// Builds the UpdateManager once, on first use.
public final class UpdateComponent {

    public final Provider managerProvider;

    public UpdateComponent(UpdateContextModule module) {
        managerProvider = ScopedProvider.of(() -> new UpdateManager(module.context, new UpdateService(module.context)));
    }
}
