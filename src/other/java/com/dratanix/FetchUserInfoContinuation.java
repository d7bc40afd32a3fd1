/*
 * Suspension frame for MagnetAccess.Companion.fetchUserInfo, storing the resumed result and label
 * and re-entering fetchUserInfo with itself.
 */
package com.dratanix;

import java.net.UnknownHostException;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchUserInfoContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MagnetAccess.Companion companion;

    public FetchUserInfoContinuation(MagnetAccess.Companion companion, Continuation completion) {
        super(completion);
        this.companion = companion;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws UnknownHostException {
        this.result = obj;
        // The sign bit flags the frame as resumed; lower bits keep the label.
        this.label |= Integer.MIN_VALUE;
        return this.companion.fetchUserInfo(this);
    }
}
