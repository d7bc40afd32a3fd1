/*
 * Settings screen for ignoring battery optimization and choosing a VPN protocol. onViewCreated
 * sets the switch from the current PowerManager state and wires the click listeners. It then
 * copies the stored VPN protocol from the "settings" preferences into AdvancedSettingsViewModel
 * and observes the view model state with a callback that holds those preferences. A result
 * launcher registered in the constructor is kept for later launches.
 */
package com.dratanix.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.j_2;
import androidx.fragment.app.m1_2;
import androidx.fragment.app.n1_2;
import androidx.lifecycle.d0_2;
import androidx.lifecycle.ViewModelLazy;

import c.StartActivityForResult;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dratanix.R;

import d1.SharedPreferencesCallback;

import f1.ObserverAdapter;

import f7.Reflection;

import app.home.actions.ResultDispatcher;

import app.popup.task.FragmentExtrasSupplier;

import account.AdvancedSettingsClickListener;
import account.AdvancedSettingsViewModel;

import w4.FragmentViewModels;

public final class AdvancedSettings extends Fragment {

    public static final int $stable = 0;
    public final ActivityResultLauncher vpnProtocolLauncher;
    public SwitchMaterial ignoreBatterySwitch;
    public Toolbar toolbar;
    public TextView vpnProtocolValue;
    public final ViewModelLazy viewModel = FragmentViewModels.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(AdvancedSettingsViewModel.class), new n1_2(12, this), new FragmentExtrasSupplier(this, 5), new n1_2(13, this));

    public AdvancedSettings() {
        ResultDispatcher resultDispatcher = new ResultDispatcher(6, new j_2(10, this));
        StartActivityForResult contract = new StartActivityForResult();
        // Registered at construction, since AndroidX rejects registration once the fragment has
        // been created.
        vpnProtocolLauncher = registerForActivityResult(contract, resultDispatcher);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_settings_advanced, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View root, Bundle bundle) {
        View findViewById = root.findViewById(R.id.toolbar);
        this.toolbar = (Toolbar) findViewById;
        this.toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        Toolbar navigationToolbar = this.toolbar;
        navigationToolbar.setNavigationOnClickListener(new AdvancedSettingsClickListener(this, 2));
        View switchView = root.findViewById(R.id.switch_ignore_power_saving);
        SwitchMaterial switchMaterial = (SwitchMaterial) switchView;
        this.ignoreBatterySwitch = switchMaterial;
        if (switchMaterial != null) {
            // Reflects the system state each time the view is created; the click listener, variant
            // 0, handles taps.
            switchMaterial.setChecked(isIgnoringBatteryOptimizations());
            switchMaterial.setOnClickListener(new AdvancedSettingsClickListener(this, 0));
        }
        View vpnProtocol = root.findViewById(R.id.vpn_protocol);
        if (vpnProtocol != null) {
            vpnProtocol.setOnClickListener(new AdvancedSettingsClickListener(this, 1));
        }
        this.vpnProtocolValue = (TextView) root.findViewById(R.id.vpn_protocol_value);
        Context context = getContext();
        // Mode 0 is the private mode; with no context nothing is read and no observer is attached.
        SharedPreferences sharedPref = context != null ? context.getSharedPreferences("settings", 0) : null;
        if (sharedPref != null) {
            AdvancedSettingsViewModel settingsViewModel = (AdvancedSettingsViewModel) this.viewModel.getValue();
            String string = sharedPref.getString("settings_vpn_protocol", null);
            // Passed to mutableState before the state is observed below; the value is null when
            // the key was never written.
            settingsViewModel.mutableState.i(string);
            d0_2 state = ((AdvancedSettingsViewModel) this.viewModel.getValue()).state;
            m1_2 viewLifecycleOwner = v();
            SharedPreferencesCallback actionCallback = new SharedPreferencesCallback(sharedPref, 2, this);
            // The callback receives the same preferences object that was read above.
            state.e(viewLifecycleOwner, new ObserverAdapter(11, actionCallback));
        }
    }

    /**
     * Returns true whenever the answer cannot be obtained: no context, no PowerManager from the
     * "power" service, or any throwable from the lookup or the query. The switch therefore shows
     * as checked in those cases.
     */
    public final boolean isIgnoringBatteryOptimizations() {
        Context context = getContext();
        if (context == null) {
            return true;
        }
        try {
            Object systemService = context.getSystemService("power");
            PowerManager manager = null;
            if (systemService instanceof PowerManager) {
                manager = (PowerManager) systemService;
            }
            if (manager == null) {
                return true;
            }
            return manager.isIgnoringBatteryOptimizations(context.getPackageName());
        } catch (Throwable e) {
            return true;
        }
    }
}
