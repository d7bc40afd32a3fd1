/*
 * Forwards each lifecycle event of the observed owner to MagnetAccess, and on ON_START also tells
 * AppStateHelper the app has started.
 */
package com.dratanix;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import unnamed.AppStateHelper;

public final class LifecycleStateObserver implements LifecycleEventObserver {
    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event lifecycleEvent) {
        try {
            MagnetAccess.Companion.onLifecycleEvent(lifecycleEvent);
            // Only ON_START gets extra handling; every other event stops after the forward.
            switch (lifecycleEvent) {
                case ON_START:
                    AppStateHelper.onAppStarted();
                    return;
                default:
                    return;
            }
        } catch (Throwable th) {
            // Any throwable from either call is logged and swallowed, so it never reaches
            // lifecycle dispatch.
            Log.v("magnet", "err: " + th);
        }
    }
}
