/*
 * Exercises the settings tab: its cards and switches, split tunnelling, colour scheme, battery and
 * background-data pages, protocol choice and custom DNS servers. It checks stored preferences,
 * system state and fake backend events. prefs reads the "settings" preferences that the screens
 * write. connect() makes VpnService.prepare report no consent needed, fetches nodes, selects node
 * 201, taps connect on the home tab, and waits until vpn is set and connectionState is 2, so tests
 * can see what their settings did to the tunnel.
 */
package com.dratanix

import android.app.Activity
import android.app.UiModeManager
import android.os.PowerManager
import android.provider.Settings
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers

class SettingsTest : AppTest() {
    private val prefs get() = app.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * The primary navigation fragment of the host's child manager is the destination on screen.
     * The !! operators fail the test if the host or destination is missing.
     */
    private fun MainActivity.screen(): Fragment =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    private fun connect(main: MainActivity) {
        ShadowVpnService.setPrepareResult(null)
        runBlocking { MagnetAccess.fetchNodes() }
        MagnetAccess.selectNode(201)
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_home
        idle()
        main.click(R.id.btn_conn_3)
        waitFor { vpn != null && com.dratanix.service.DrataNix.connectionState == 2 }
    }

    @Test
    fun theSettingsTabShowsFourCardsAndTheSwitchesSurviveARestart() {
        val main = settings()
        for (row in listOf(R.id.child_account, R.id.switch_bypass_lan, R.id.child_advanced, R.id.child_help)) {
            assertTrue(main.findViewById<View>(row).isShown)
        }
        // Clicking a switch writes to prefs at once. A fresh settings() screen reads the values
        // back, and set-metered, never clicked, stays off.
        main.click(R.id.switch_bypass_lan)
        main.click(R.id.switch_kill_switch)
        assertTrue(prefs.getBoolean("settings_bypass_lan", false))
        val again = settings()
        assertTrue(again.findViewById<SwitchMaterial>(R.id.switch_bypass_lan).isChecked)
        assertFalse(again.findViewById<SwitchMaterial>(R.id.switch_set_metered).isChecked)
        assertTrue(again.findViewById<SwitchMaterial>(R.id.switch_kill_switch).isChecked)
    }

    @Test
    fun theAppsCheckedInSplitTunnelAreTheTunnelsAllowedApps() {
        // Installs one ordinary app and one flagged FLAG_SYSTEM. Only the ordinary app is listed,
        // so system apps are left out of the split-tunnel list.
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = "org.example.mail" })
        pm.installPackage(PackageInfo().apply {
            packageName = "org.example.system"
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.system"; flags = ApplicationInfo.FLAG_SYSTEM }
        })
        val main = settings()
        main.click(R.id.child_split_tunnel)
        idle()
        val split = main.screen()
        // The app pages arrive later, so the test waits for them to exist and for the spinner to
        // hide.
        waitFor { split.childFragmentManager.fragments.isNotEmpty() && main.findViewById<View>(R.id.spinner_stub).visibility == View.GONE }
        main.click(R.id.switch_split_tunnel)
        val page = split.childFragmentManager.fragments.first().view as RecyclerView
        val row = page.row(0)
        assertEquals("org.example.mail", row.findViewById<TextView>(R.id.package_name).text)
        assertEquals(1, page.adapter!!.itemCount)
        row.performClick()
        // Going back saves the checked apps to per_app_vpn.
        main.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(setOf("org.example.mail"), prefs.getStringSet("per_app_vpn", null))
        // Leaving before the lists arrive (the looper never runs in between) keeps the choice.
        val screens = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        main.click(R.id.child_split_tunnel)
        screens.executePendingTransactions()
        main.onBackPressedDispatcher.onBackPressed()
        screens.executePendingTransactions()
        idle()
        assertEquals(setOf("org.example.mail"), prefs.getStringSet("per_app_vpn", null))
        // The tunnel's allowed apps are the checked app plus this app's own package.
        connect(main)
        assertEquals(setOf("org.example.mail", app.packageName), ShadowVpnServiceBuilder.allowedApplications.toSet())
    }

    @Test
    fun theColourSchemeSetsTheNightModeAndIsRemembered() {
        val main = settings()
        main.click(R.id.child_advanced)
        idle()
        main.click(R.id.ui_color_scheme)
        idle()
        // Choosing dark sets the application night mode through UiModeManager and stores "dark". A
        // new settings screen's advanced page then shows "Dark".
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.color_scheme_dark).performClick()
        idle()
        val uiMode = app.getSystemService(UiModeManager::class.java)
        assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf(uiMode).applicationNightMode)
        assertEquals("dark", prefs.getString("settings_ui_color_scheme", null))
        val again = settings()
        again.click(R.id.child_advanced)
        idle()
        assertEquals("Dark", again.findViewById<TextView>(R.id.color_scheme_value).text)
    }

    @Test
    fun batteryAndBackgroundDataOpenTheSystemsPages() {
        val main = settings()
        main.click(R.id.child_advanced)
        idle()
        val battery = main.findViewById<SwitchMaterial>(R.id.switch_ignore_battery_optimization)
        assertFalse(battery.isChecked)
        // The switch's state after each result matches what PowerManager reports for the package:
        // off after the cancel, on after the OK.
        battery.performClick()
        val ask = shadowOf(main).nextStartedActivityForResult
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, ask.intent.action)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, false)
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_CANCELED, null)
        assertFalse(battery.isChecked)
        battery.performClick()
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertTrue(battery.isChecked)
        main.click(R.id.settings_background_data)
        assertEquals(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun theProtocolChoiceReachesTheService() {
        val main = settings()
        main.click(R.id.child_advanced)
        idle()
        main.click(R.id.vpn_protocol)
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 3 in the protocol dialog is ICMP. After connecting, the test looks for a
        // session event ending in ",1".
        dialog.listView.performItemClick(null, 3, 3)
        idle()
        assertEquals("ICMP", main.findViewById<TextView>(R.id.vpn_protocol_value).text)
        connect(main)
        assertTrue(Backend.events.any { it.startsWith("session:") && it.endsWith(",1") })
    }

    private fun addServer(main: MainActivity, address: String) {
        main.click(R.id.add_custom_dns)
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (dialog.findViewById<EditText>(android.R.id.custom) ?: findEdit(dialog.window!!.decorView)).setText(address)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Add stays enabled after each attempt, including a refused one.
        assertTrue(main.findViewById<View>(R.id.add_custom_dns).isEnabled)
    }

    /**
     * Depth-first search. A branch with no EditText throws, runCatching turns that into null, and
     * firstNotNullOf returns the first child's result or throws when none has one.
     */
    private fun findEdit(view: View): EditText = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOf { runCatching { findEdit(view.getChildAt(it)) }.getOrNull() }
        else -> throw NoSuchElementException()
    }

    private fun servers(main: MainActivity): List<String> {
        val list = main.findViewById<RecyclerView>(R.id.custom_dns_list)
        // Each row view is itself a TextView holding one address.
        return (0 until list.adapter!!.itemCount).map { (list.row(it) as TextView).text.toString() }
    }

    @Test
    fun dnsServersAreAddedRemovedSubmittedAndReadBack() {
        val main = settings()
        main.click(R.id.child_advanced)
        idle()
        main.click(R.id.settings_configure_dns)
        idle()
        main.click(R.id.option_manual)
        addServer(main, "1.1.1.1")
        addServer(main, "9.9.9.9")
        addServer(main, "2606:4700:4700::1111")
        // 999 is out of range for an IPv4 octet, so this address is refused with a toast and not
        // listed, while the IPv6 address is accepted.
        addServer(main, "999.1.1.1")
        assertEquals("Not an IP address", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("1.1.1.1", "9.9.9.9", "2606:4700:4700::1111"), servers(main))

        val list = main.findViewById<RecyclerView>(R.id.custom_dns_list)
        val swipe = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        ReflectionHelpers.getField<ItemTouchHelper.Callback>(swipe, "mCallback").onSwiped(list.findViewHolderForAdapterPosition(1)!!, ItemTouchHelper.LEFT)
        idle()
        assertEquals(listOf("1.1.1.1", "2606:4700:4700::1111"), servers(main))

        val submit = main.findViewById<Toolbar>(R.id.toolbar).findViewById<View>(R.id.submit)
        assertTrue(submit.isEnabled)
        // Submitting sends a dns event with the mode and the addresses joined by spaces, then
        // returns to the advanced screen, where the protocol row exists again. Reopening the DNS
        // screen reads the saved list back.
        submit.performClick()
        idle()
        assertEquals("dns:manual,1.1.1.1 2606:4700:4700::1111", Backend.events.last())
        assertTrue(main.findViewById<View?>(R.id.vpn_protocol) != null)
        main.click(R.id.settings_configure_dns)
        idle()
        assertEquals(listOf("1.1.1.1", "2606:4700:4700::1111"), servers(main))
    }
}
