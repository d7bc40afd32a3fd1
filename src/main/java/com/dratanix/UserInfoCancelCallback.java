package com.dratanix;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UserInfoCancelCallback implements Function1 {
    public final long deadlineHandle;

    public UserInfoCancelCallback(long j) {
        this.deadlineHandle = j;
    }

    @Override
    public final Object invoke(Object obj) {
        Throwable th = (Throwable) obj;
        Log.v("magnet", "- ntGetUserInfo canceled");
        MagnetAccess.Companion companion = MagnetAccess.Companion;
        MagnetAccess.Companion.cancelDeadline(this.deadlineHandle);
        return Unit.INSTANCE;
    }
}
