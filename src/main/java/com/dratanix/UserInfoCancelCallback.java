/*
 * Callback that logs a verbose cancellation line, then cancels the MagnetAccess deadline for its
 * stored handle.
 */
package com.dratanix;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UserInfoCancelCallback implements Function1 {
    public final long deadlineHandle;

    public UserInfoCancelCallback(long deadlineHandle) {
        this.deadlineHandle = deadlineHandle;
    }

    @Override
    public final Object invoke(Object cause) {
        // The log line is written before cancelling, whatever the cause argument holds.
        Log.v("magnet", "- ntGetUserInfo canceled");
        MagnetAccess.Companion.cancelDeadline(this.deadlineHandle);
        return Unit.INSTANCE;
    }
}
