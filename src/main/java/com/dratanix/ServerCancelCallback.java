/*
 * Function1 callback that passes its stored deadline handle to MagnetAccess for cancellation.
 */
package com.dratanix;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ServerCancelCallback implements Function1 {
    public final long deadlineHandle;

    public ServerCancelCallback(long deadlineHandle) {
        this.deadlineHandle = deadlineHandle;
    }

    @Override
    public final Object invoke(Object cause) {
        // The cause is not consulted; only the handle set at construction is used.
        MagnetAccess.Companion.cancelDeadline(this.deadlineHandle);
        return Unit.INSTANCE;
    }
}
