package com.dratanix;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import unnamed.AppStateHelper;
import unnamed.FlagHolder;

public final class LifecycleStateObserver implements LifecycleEventObserver {
    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event lifecycleEvent) {
        try {
            MagnetAccess.Companion.onLifecycleEvent(lifecycleEvent);
            switch (lifecycleEvent) {
                case ON_START:
                    AtomicBoolean flag = FlagHolder.flag;
                    AppStateHelper.onAppStarted();
                    return;
                default:
                    return;
            }
        } catch (Throwable th) {
            Log.v("magnet", "err: " + th);
        }
    }
}
