package com.dratanix;

import android.os.Bundle;

import unnamed.BaseActivity;

public final class ManageSpaceActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_manage_space);
    }
}
