/*
 * Builds the advanced settings screen: color scheme, battery optimization, background data, DNS
 * and VPN protocol rows, each wired to a click or switch listener. The battery switch and
 * background-data row, with their dividers, are hidden when the device's UI mode type is
 * television. The saved color scheme and VPN protocol strings are read from the "settings"
 * SharedPreferences, pushed into the activity-scoped SettingsViewModel inputs, and then the
 * derived LiveData are observed with observers holding the same preferences object. Two result
 * launchers are registered at construction for screens started from here.
 */
package com.dratanix.ui.settings

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.switchmaterial.SwitchMaterial
import com.dratanix.R
import unnamed.BatterySwitchListener
import androidx.activity.result.contract.ActivityResultContracts
import unnamed.FragmentCallback
import unnamed.PreferenceObserver
import unnamed.SettingsCallback
import unnamed.SettingsClickListener
import unnamed.SettingsViewModel

class AdvancedSettings : Fragment() {
    lateinit var toolbar: Toolbar
    var ignoreBatterySwitch: SwitchMaterial? = null
    var backgroundDataRow: View? = null
    var colorSchemeValue: TextView? = null
    var vpnProtocolValue: TextView? = null

    /**
     * Activity-scoped, so inputs set here outlive this fragment's view and are visible to other
     * fragments of the activity.
     */
    val viewModel by activityViewModels<SettingsViewModel>()

    val colorSchemeLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        FragmentCallback(this, 4)
    )

    val batteryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        SettingsCallback(this, 3)
    )

    /**
     * Returns false rather than throwing in three cases: when the fragment is detached, when no
     * PowerManager is returned, or when the query itself fails. The switch therefore shows
     * unchecked in any of these cases.
     */
    fun isBatteryOptimizationIgnored(): Boolean {
        val ctx = context ?: return false
        return try {
            val pm = ctx.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
            pm.isIgnoringBatteryOptimizations(ctx.packageName)
        } catch (_: Throwable) {
            false
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings_advanced, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up toolbar
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
        toolbar.setNavigationOnClickListener(SettingsClickListener(this, 0))

        // Set up ui color scheme row
        view.findViewById<View>(R.id.ui_color_scheme)
            ?.setOnClickListener(SettingsClickListener(this, 1))
        colorSchemeValue = view.findViewById(R.id.color_scheme_value)

        // Set up ignore battery optimization switch, hidden on TVs
        ignoreBatterySwitch = view.findViewById(R.id.switch_ignore_battery_optimization)
        ignoreBatterySwitch?.let { sw ->
            val uiMode = resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK
            val isTv = uiMode == Configuration.UI_MODE_TYPE_TELEVISION
            if (isTv) {
                sw.visibility = View.GONE
            } else {
                sw.visibility = View.VISIBLE
                // The checked state is set before the listener is attached, so showing the current
                // system value does not fire BatterySwitchListener as if the user toggled it.
                sw.isChecked = isBatteryOptimizationIgnored()
                sw.setOnCheckedChangeListener(BatterySwitchListener(this, 0))
            }
            // The divider follows the switch, so a TV shows no stray separator.
            view.findViewById<View>(R.id.div0)?.visibility = if (isTv) View.GONE else View.VISIBLE
        }

        // Set up background data row, hidden on TVs
        backgroundDataRow = view.findViewById(R.id.settings_background_data)
        backgroundDataRow?.let { row ->
            val uiMode = resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK
            val isTv = uiMode == Configuration.UI_MODE_TYPE_TELEVISION
            if (isTv) {
                row.visibility = View.GONE
            } else {
                row.visibility = View.VISIBLE
                row.setOnClickListener(SettingsClickListener(this, 2))
            }
            view.findViewById<View>(R.id.div1)?.visibility = if (isTv) View.GONE else View.VISIBLE
        }

        // Set up DNS configuration row
        val btnConfigureDns = view.findViewById<View>(R.id.settings_configure_dns)
        btnConfigureDns?.setOnClickListener(SettingsClickListener(this, 3))

        // Set up VPN protocol row
        val vpnProtocolRow = view.findViewById<View>(R.id.vpn_protocol)
        vpnProtocolRow?.setOnClickListener(SettingsClickListener(this, 4))
        // Looked up inside the row, so it stays null when the row itself is missing.
        vpnProtocolValue = vpnProtocolRow?.findViewById(R.id.vpn_protocol_value)

        // Restore the saved color scheme
        val context = context ?: return
        val sharedPreferences =
                context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                        ?: return
        val colorSchemeKey = "settings_ui_color_scheme"
        
        // Yields null when no scheme was ever saved; null is still passed to the view model as the
        // input.
        val colorScheme = sharedPreferences.getString(colorSchemeKey, null)

        // The input is seeded before observing, so the first value the observer sees reflects the
        // stored preference.
        viewModel.colorSchemeInput.setValue(colorScheme)

        viewModel.colorScheme.observe(
            viewLifecycleOwner,
            PreferenceObserver(sharedPreferences, this, 0))

        // Restore the saved vpn protocol
        val vpnProtocolKey = "settings_vpn_protocol"
        // Same pattern as the color scheme: stored string, or null, in first, observer second.
        viewModel.vpnProtocolInput.setValue(sharedPreferences.getString(vpnProtocolKey, null))
        viewModel.vpnProtocol.observe(
            viewLifecycleOwner,
            PreferenceObserver(sharedPreferences, this, 1))
    }
}
