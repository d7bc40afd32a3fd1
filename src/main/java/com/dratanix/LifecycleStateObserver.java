package com.dratanix;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AppStateHelper;
import unnamed.FlagHolder;
import unnamed.LifecycleEvent;
import unnamed.j33;
import unnamed.l33;

public final class LifecycleStateObserver implements j33 {
    @Override
    public final void onStateChanged(l33 lifecycleOwner, LifecycleEvent lifecycleEvent) {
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
