/*
 * Starts the app process: loads the native core with the application context, then subscribes a
 * lifecycle observer to the whole process and a receiver to screen and battery broadcasts.
 */
package com.dratanix;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.ProcessLifecycleOwner;

public final class MagnetApp extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        // load keeps the application context for the cache calls and triggers the lazy library
        // load; its boolean result is not used here.
        MagnetAccess.Companion.load(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleStateObserver());
        // These reach only receivers registered in code; the manifest holds the others.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(new MagnetBroadcastReceiver(), filter, RECEIVER_NOT_EXPORTED);
    }
}
