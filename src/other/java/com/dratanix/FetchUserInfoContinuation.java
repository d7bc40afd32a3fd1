package com.dratanix;

import java.net.UnknownHostException;

import unnamed.ev0;

public final class FetchUserInfoContinuation extends ev0 {
    public Object result;
    public int label;
    public final MagnetAccess.Companion companion;

    public FetchUserInfoContinuation(MagnetAccess.Companion companion, ev0 completion) {
        super(completion);
        this.companion = companion;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws UnknownHostException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.companion.fetchUserInfo(this);
    }
}
