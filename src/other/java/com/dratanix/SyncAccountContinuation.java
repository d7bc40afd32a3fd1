/*
 * Suspension frame for MagnetAccess.Companion.syncAccount that stores the resumed result and
 * label, then re-enters syncAccount with itself.
 */
package com.dratanix;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncAccountContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MagnetAccess.Companion companion;

    public SyncAccountContinuation(MagnetAccess.Companion companion, Continuation completion) {
        super(completion);
        this.companion = companion;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags this frame as resumed; the low bits keep the state label.
        this.label |= Integer.MIN_VALUE;
        return this.companion.syncAccount(this);
    }
}
