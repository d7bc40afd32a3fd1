package com.dratanix;

import unnamed.ev0;

public final class FetchPlanContinuation extends ev0 {
    public Object result;
    public int label;
    public final MagnetAccess.Companion companion;

    public FetchPlanContinuation(MagnetAccess.Companion companion, ev0 completion) {
        super(completion);
        this.companion = companion;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.companion.fetchPlan(this);
    }
}
