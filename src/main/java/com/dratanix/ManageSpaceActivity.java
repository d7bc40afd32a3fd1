/*
 * Shows the manage-space layout; it keeps no state and does not read its intent.
 */
package com.dratanix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public final class ManageSpaceActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_space);
    }
}
