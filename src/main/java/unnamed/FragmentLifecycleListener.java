/*
 * Contract for being told that a fragment has been attached to a fragment manager.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public interface FragmentLifecycleListener {
    void onFragmentAttached(androidx.fragment.app.FragmentManager fragmentManager, Fragment fragment);
}
