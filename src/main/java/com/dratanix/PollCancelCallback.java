package com.dratanix;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PollCancelCallback implements Function1 {
    public final long deadlineHandle;

    public PollCancelCallback(long j) {
        this.deadlineHandle = j;
    }

    @Override
    public final Object invoke(Object obj) {
        Throwable th = (Throwable) obj;
        MagnetAccess.Companion companion = MagnetAccess.Companion;
        MagnetAccess.Companion.cancelDeadline(this.deadlineHandle);
        return Unit.INSTANCE;
    }
}
