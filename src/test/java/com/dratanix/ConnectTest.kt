/*
 * Tests connecting from the home screen: each test sets up Backend, picks a node and taps connect,
 * then checks the status text, notifications, started activities and what the tunnel builder
 * recorded. waitFor runs the looper and passes started services to DrataNix until the status
 * changes. vpn becomes null once the service has stopped itself and been destroyed. Refusals show
 * up as a popup chosen by its layout extra, a dialog or a toast, with the status left at
 * Disconnected.
 */
package com.dratanix

import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.VpnService
import android.os.IBinder
import android.os.Parcel
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import unnamed.ConfigParser
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer

class ConnectTest : AppTest() {
    /**
     * Marks VPN consent as given, and loads the node list before selecting so that the id is
     * known. Only then does it start MainActivity.
     */
    private fun home(node: Long): MainActivity {
        ShadowVpnService.setPrepareResult(null)
        runBlocking { MagnetAccess.fetchNodes() }
        MagnetAccess.selectNode(node)
        return start()
    }

    private val MainActivity.status get() = findViewById<TextView>(R.id.txt_conn_status)

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** An ICMP echo request from 10.64.0.2 to 10.64.0.1, as an app on the device would send it. */
    private val ping = byteArrayOf(
        0x45, 0, 0, 28, 0, 1, 0, 0, 64, 1, 0, 0, 10, 64, 0, 2, 10, 64, 0, 1,
        8, 0, 0xf7.toByte(), 0xfe.toByte(), 0, 1, 0, 0,
    )

    @Test
    fun connectCountsTheTunnelsPacketsAndASecondTapDisconnects() {
        val stats = ArrayList<Intent>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { stats += intent }
        }, IntentFilter("com.dratanix.action.STATISTICS"))
        val home = home(201)
        home.click(R.id.btn_conn_3)
        waitFor { home.status.text == "Connected" }
        assertEquals(app.getColor(R.color.green_apple), home.status.currentTextColor)
        assertEquals("VPN is on", notifications().single().extras.getString("android.text"))
        // With no split-tunnel setting, only the app's own package is left out of the tunnel.
        assertEquals(listOf(app.packageName), ShadowVpnServiceBuilder.disallowedApplications)

        // Writing the ping into the tunnel's descriptor plays an app sending a packet. The read
        // returns a 28-byte reply, the same size as the request.
        FileOutputStream(ShadowVpnServiceBuilder.network).write(ping)
        val reply = ByteArray(100)
        assertEquals(28, FileInputStream(ShadowVpnServiceBuilder.network).read(reply))
        // Byte 20 is the ICMP type right after the 20-byte IPv4 header, and 0 means an echo reply.
        // Bytes 12 to 15 hold the IPv4 source, here the pinged 10.64.0.1.
        assertEquals(0, reply[20].toInt())
        assertArrayEquals(byteArrayOf(10, 64, 0, 1), reply.copyOfRange(12, 16))
        // One packet each way makes both the upload and download counts 28 bytes.
        waitFor { stats.any { it.getLongExtra("upb", 0) == 28L && it.getLongExtra("dnb", 0) == 28L } }

        home.click(R.id.btn_conn_3)
        waitFor { home.status.text == "Disconnected" }
        assertNull(vpn)
    }

    @Test
    fun theSystemsRevokeEndsTheSession() {
        val home = home(201)
        home.click(R.id.btn_conn_3)
        waitFor { home.status.text == "Connected" }
        // Binding with the VPN service interface returns the service's binder, and its last call
        // transaction is handled as the system's revoke.
        val binder = vpn!!.get().onBind(Intent(VpnService.SERVICE_INTERFACE))!!
        assertTrue(binder.transact(IBinder.LAST_CALL_TRANSACTION, Parcel.obtain(), null, 0))
        waitFor { home.status.text == "Disconnected" && vpn == null }
    }

    @Test
    fun theVpnConsentIsAskedFirstAndARefusalResetsHome() {
        // No prepare result is set here, so the tap first starts the consent activity for a
        // result.
        runBlocking { MagnetAccess.fetchNodes() }
        MagnetAccess.selectNode(201)
        val home = start<MainActivity>()
        home.click(R.id.btn_conn_3)
        idle()
        // A cancelled consent leaves home Disconnected. When the second tap's consent is accepted,
        // the session comes up.
        val consent = shadowOf(home).nextStartedActivityForResult
        shadowOf(home).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals("Disconnected", home.status.text)
        home.click(R.id.btn_conn_3)
        idle()
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        waitFor { home.status.text == "Connected" }
    }

    @Test
    fun aPremiumNodeOnTheFreePlanOpensThePurchasePopup() {
        // Node 202 is refused on the free plan. The tap starts the purchase popup, and no service
        // is started.
        val home = home(202)
        home.click(R.id.btn_conn_3)
        idle()
        assertEquals(R.layout.activity_iap, shadowOf(home).nextStartedActivity.getIntExtra("com.dratanix.extra.LAYOUT", 0))
        assertEquals("Disconnected", home.status.text)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun freeTimeUsedUpOffersThePromotion() {
        // With no free time left, the tap shows a dialog. Its video button reports that no ad is
        // available, and on a second tap the upgrade button opens the purchase popup.
        Backend.freeQuotaMillis = 0
        val home = home(201)
        home.click(R.id.btn_conn_3)
        idle()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_video).performClick()
        idle()
        assertEquals("Ad not available", ShadowToast.getTextOfLatestToast())
        home.click(R.id.btn_conn_3)
        idle()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_upgrade).performClick()
        assertEquals(R.layout.activity_iap, shadowOf(home).nextStartedActivity.getIntExtra("com.dratanix.extra.LAYOUT", 0))
    }

    @Test
    fun aNodeTheBackendNoLongerKnowsClearsTheChoiceAndOpensTheSelector() {
        val home = home(201)
        // The node is removed from Backend after it was selected, so only the connect attempt
        // finds it gone. The location label then resets.
        Backend.nodes.removeIf { it.id == 201L }
        home.click(R.id.btn_conn_3)
        idle()
        assertEquals(R.layout.activity_node_selector, shadowOf(home).nextStartedActivity.getIntExtra("com.dratanix.extra.LAYOUT", 0))
        assertEquals("Select location", home.findViewById<TextView>(R.id.geo_country).text)
    }

    @Test
    fun anOldClientGetsTheUpdatePopup() {
        // A minimum version above this build makes the tap start the update popup. Update opens
        // this package's store page and then finishes the popup, and cancel only finishes it.
        Backend.minVersionCode = BuildConfig.VERSION_CODE + 1
        val home = home(201)
        home.click(R.id.btn_conn_3)
        idle()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(R.layout.activity_update, intent.getIntExtra("com.dratanix.extra.LAYOUT", 0))
        val popup = start<PopupActivity>(intent)
        popup.click(R.id.btn_update)
        assertEquals(app.getString(R.string.store_page_url, app.packageName), shadowOf(popup).nextStartedActivity.dataString)
        assertTrue(popup.isFinishing)
        val other = start<PopupActivity>(intent)
        other.click(R.id.btn_cancel)
        assertTrue(other.isFinishing)
    }

    @Test
    fun aFreeSessionThatRunsOutPostsTheNoticeThatOpensThePurchasePopup() {
        // A 1.5 s quota lets the session connect and then end on its own.
        Backend.freeQuotaMillis = 1500
        val home = home(201)
        home.click(R.id.btn_conn_3)
        waitFor { home.status.text == "Connected" }
        // After the session ends, exactly one notification remains: the premium notice.
        waitFor { home.status.text == "Disconnected" && vpn == null }
        val notice = notifications().single()
        assertEquals(app.getString(R.string.push_go_premium), notice.extras.getString("android.text"))
        // Starting MainActivity with the notice's saved intent opens the purchase popup.
        val main = start<MainActivity>(shadowOf(notice.contentIntent).savedIntent)
        assertEquals(R.layout.activity_iap, shadowOf(main).nextStartedActivity.getIntExtra("com.dratanix.extra.LAYOUT", 0))
        // The free time is spent.
        home.click(R.id.btn_conn_3)
        idle()
        assertNotNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun theProtocolAndSplitTunnelPreferencesReachTheTunnel() {
        // Only org.example.browser is installed. org.example.gone is listed in per_app_vpn but not
        // installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "org.example.browser" })
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
            .putString("settings_vpn_protocol", "tcp").putBoolean("switch_split_tunnel", true)
            .putStringSet("per_app_vpn", setOf("org.example.browser", "org.example.gone")).commit()
        val home = home(201)
        home.click(R.id.btn_conn_3)
        waitFor { home.status.text == "Connected" }
        // The protocol setting reaches the backend's session event, and the test checks that event
        // by its ending.
        assertTrue(Backend.events.any { it.startsWith("session:") && it.endsWith(",3") })
        // With split tunnel on, the tunnel allows the listed installed app plus the app's own
        // package, and the uninstalled one is absent.
        assertEquals(setOf("org.example.browser", app.packageName), ShadowVpnServiceBuilder.allowedApplications.toSet())
    }

    @Test
    fun theTunnelConfigIsReadAndMalformedTextRefused() {
        fun parse(text: String) = ConfigParser.parse(ByteBuffer.wrap(text.toByteArray()))
        // A full config parses. The # comment after the address is ignored, and expires_at is
        // accepted along with the other keys.
        val config = parse("mtu 1400\naddress 10.64.0.2/32 # tun\nroute 10.64.0.0/16\ndns 10.64.0.1\nbypass_self 1\nexpires_at 5\n")!!
        assertEquals(1400, config.mtu)
        assertEquals("10.64.0.2/32", config.addresses.single().let { "${it.address}/${it.prefixLength}" })
        assertEquals("10.64.0.0/16", config.routes.single().let { "${it.address}/${it.prefixLength}" })
        assertEquals(listOf("10.64.0.1"), config.dnsServers)
        assertTrue(config.bypassSelf)
        // Each of these texts must parse to null: a missing mtu or address, an mtu of 100, a
        // prefix over 32, an octet over 255, a non-numeric mtu, or a non-numeric bypass_self.
        for (bad in listOf(
            "address 10.64.0.2/32",
            "mtu 100\naddress 10.64.0.2/32",
            "mtu 1400",
            "mtu 1400\naddress 10.64.0.2/33",
            "mtu 1400\naddress 10.64.0.300/32",
            "mtu x\naddress 10.64.0.2/32",
            "mtu 1400\naddress 10.64.0.2/32\nbypass_self yes",
        )) assertNull(bad, parse(bad))
    }
}
