/*
 * Watches lifecycle events of its owner; an ON_START event throws and logs a caught exception, and
 * all other events pass through with no effect.
 */
package lib.ads;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class RewardedAdLifecycleObserver implements LifecycleEventObserver {
    @Override // androidx.lifecycle.LifecycleEventObserver
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        try {
            if (event == Lifecycle.Event.ON_START) {
                // Raises a NullPointerException, which is caught and logged below
                throw null;
            }
        } catch (Throwable ex) {
            // The log text is "err: " plus the exception's string form; no exception leaves this
            // method.
            Log.v("magnet", "err: " + ex);
        }
    }
}
