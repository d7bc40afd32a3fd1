/*
 * Registers an activity-result launcher for a fragment when safeInit runs. A key is generated from
 * the fragment, the factory supplies the registry, and the registered sink is published through
 * the shared AtomicReference, where other code can read it once this task has run.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import java.util.concurrent.atomic.AtomicReference;

public final class FragmentKeyTask extends BaseTask {
    public final Fragment fragment;
    public final LauncherFactory factory;
    public final AtomicReference resultRef;
    public final ActivityContract contract;
    public final LaunchOptions options;

    public FragmentKeyTask(Fragment fragment, LauncherFactory factory, AtomicReference resultRef, ActivityContract contract, LaunchOptions options) {
        this.fragment = fragment;
        this.factory = factory;
        this.resultRef = resultRef;
        this.contract = contract;
        this.options = options;
    }

    @Override
    public final void safeInit() {
        Fragment fragment = this.fragment;
        String key = fragment.generateActivityResultKey();
        // The factory is called with a null argument, and its result must be a LauncherRegistry or
        // the cast fails.
        LauncherRegistry launcherRegistry = (LauncherRegistry) this.factory.apply(null);
        Sink registry = launcherRegistry.register(key, fragment, this.contract, this.options);
        this.resultRef.set(registry);
    }
}
