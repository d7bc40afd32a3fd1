/*
 * StateProvider with two modes chosen by constructor. One registers itself and saves the names
 * collected in its LinkedHashSet under classes_to_restore. The other asks a HostActivity to save
 * its state and returns an empty Bundle.
 */
package unnamed;

import android.os.Bundle;

import java.util.Arrays;
import java.util.LinkedHashSet;

import kotlin.Pair;

public final class SavedStateRestarter implements StateProvider {
    public final int kind;
    public final Object target;

    public SavedStateRestarter(StateRegistry registry) {
        // Both fields are set before registerProvider hands this to the registry, so the registry
        // never sees this without a target.
        this.kind = 1;
        this.target = new LinkedHashSet();
        registry.registerProvider("androidx.savedstate.Restarter", this);
    }

    @Override
    public final Bundle saveState() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                Bundle bundle = new Bundle();
                ((HostActivity) target).onSaveState();
                return bundle;
            }
            default: {
                Bundle bundle = ConfigParser.bundleOf(Arrays.copyOf(new Pair[0], 0));
                // The LinkedHashSet keeps insertion order in the saved list.
                CommonUtil.putStringList(bundle, "classes_to_restore", CollectionUtil.toList((LinkedHashSet) target));
                return bundle;
            }
        }
    }

    public SavedStateRestarter(HostActivity componentActivity) {
        this.kind = 0;
        this.target = componentActivity;
    }
}
