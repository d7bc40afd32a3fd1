/*
 * Shows account details taken from the hosting activity's intent extras, which onViewCreated
 * copies into the fragment's arguments before reading them. Those values set the email and profile
 * labels and decide whether the manage subscriptions button shows. The logout, back and manage
 * buttons get AccountDetailsClickListener variants 0, 1 and 2. The constructor registers an
 * activity result callback with a ResultDispatcher.
 */
package com.dratanix.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.j_2;

import c.StartActivityForResult;

import com.dratanix.R;

import app.home.actions.ResultDispatcher;

import account.AccountDetailsClickListener;

import kotlin.jvm.internal.Intrinsics;

public final class AccountDetails extends Fragment {
    public static final int $stable = 0;
    public Toolbar toolbar;

    public AccountDetails() {
        ResultDispatcher resultDispatcher = new ResultDispatcher(4, new j_2(9, this));
        StartActivityForResult contract = new StartActivityForResult();
        // Registration happens in the constructor, as AndroidX requires it before the fragment is
        // created.
        registerForActivityResult(contract, resultDispatcher);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_settings_account_details, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View root, Bundle bundle) {
        Activity activity = getActivity();
        Intent intent;
        Bundle extras;
        if (activity != null && (intent = activity.getIntent()) != null) {
            extras = intent.getExtras();
        } else {
            extras = null;
        }
        // Replaces any arguments with the activity's extras, or with null when there is no
        // activity or intent; every argument read below depends on this.
        setArguments(extras);
        View findViewById = root.findViewById(R.id.toolbar);
        Toolbar toolbar = (Toolbar) findViewById;
        this.toolbar = toolbar;
        // The toolbar is dereferenced here before the null check below, so the layout must contain
        // R.id.toolbar.
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        Toolbar navigationToolbar = this.toolbar;
        if (navigationToolbar != null) {
            navigationToolbar.setNavigationOnClickListener(new AccountDetailsClickListener(this, 1));
            // Every read of the arguments is null-guarded. A missing bundle or key reads as 0.
            int profileFlag = getArguments() != null ? getArguments().getInt("v", 0) : 0;
            if (getArguments() != null) {
                getArguments().getInt("p", 0);
            }
            View subscribeButton = root.findViewById(R.id.btn_subscribe);
            // Both buttons start hidden. The subscribe button stays hidden here.
            subscribeButton.setVisibility(View.GONE);
            View manageSubsButton = root.findViewById(R.id.btn_manage_subs);
            manageSubsButton.setVisibility(View.GONE);
            // Manage subscriptions is shown only when "v" equals exactly
            // 131329; a missing value of 0 keeps it hidden.
            if (profileFlag == 131329) {
                manageSubsButton.setVisibility(View.VISIBLE);
                manageSubsButton.setOnClickListener(new AccountDetailsClickListener(this, 2));
            }
            // Logout is wired whatever the arguments hold.
            View logoutButton = root.findViewById(R.id.btn_logout);
            logoutButton.setOnClickListener(new AccountDetailsClickListener(this, 0));
            TextView accountTitle = (TextView) root.findViewById(R.id.account_email);
            if (accountTitle != null) {
                // With no arguments the email is null and both labels keep their layout text; with
                // arguments but no "m" key it becomes the empty string and is still set.
                String email = getArguments() != null ? getArguments().getString("m", "") : null;
                if (email != null) {
                    accountTitle.setText(email);
                    TextView accountLabel = (TextView) root.findViewById(R.id.account_profile);
                    if (accountLabel != null && getArguments() != null) {
                        // A "t" value of 0, which includes a missing key, picks the personal
                        // label; any other value, such as 1, picks the enterprise label.
                        if (getArguments().getInt("t", 0) == 0) {
                            accountLabel.setText(this.getString(R.string.settings_account_profile_personal));
                        } else {
                            accountLabel.setText(this.getString(R.string.settings_account_profile_enterprise));
                            if (getArguments() != null) {
                                getArguments().getInt("r", 0);
                            }
                        }
                    }
                }
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
            throw null;
        }
    }
}
