/*
 * Runs the app's VPN as a foreground service whose tunnel work happens in native methods, with
 * @Keep preserving the private entry points a, b, k and h under their names. A start command with
 * the START action passes its connection id to e, and any other action tears the service down. b
 * turns a config buffer into an established tun interface and hands back its raw descriptor. Both
 * a overloads report through local broadcasts that HomeFragment listens for, and the state
 * overload also rewrites the status notification. The shared connectionState field is what the UI
 * reads to decide whether a tap connects or stops.
 */
package com.dratanix.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.annotation.Keep
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dratanix.MainActivity
import com.dratanix.R
import unnamed.ConfigParser
import unnamed.DefaultAppSet
import unnamed.VpnBinder
import java.nio.ByteBuffer

class DrataNix : VpnService() {
    companion object {
        @JvmField
        var connectionState: Int = 0
    }

    // Implemented in the native library.
    @Keep
    private external fun c(): Boolean

    @Keep
    private external fun d()

    @Keep
    private external fun e(connId: Long): Boolean

    @Keep
    private external fun f()

    @Keep
    private external fun j()

    // Read and written by the native code.
    @Keep private var i: Long = 0

    /**
     * The foreground notification goes up before c() runs. onStartCommand then reposts it under
     * the same id 1, which replaces it rather than adding a second one.
     */
    override fun onCreate() {
        // Connected only once a tunnel reports it; until then the service is connecting.
        showNotification(getString(if (connectionState >= 2) R.string.toast_connected else R.string.state_connecting)) { _, notification ->
            startForeground(1, notification)
        }
        c()
    }

    /**
     * Every start, STOP included, calls startForeground first. A service launched with
     * startForegroundService must do so within the system's time limit or the app is stopped with
     * an error, so even a stop request has to post the notification before tearing down.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Connected only once a tunnel reports it; until then the service is connecting.
        showNotification(getString(if (connectionState >= 2) R.string.toast_connected else R.string.state_connecting)) { _, notification ->
            startForeground(1, notification)
        }

        if (intent != null) {
            // Only the exact START action connects, and e receives the cid extra, or 0 when it is
            // absent. Every other action runs the teardown: f, then removal of notification 1,
            // then stopSelf.
            if ("com.dratanix.service.START" == intent.action)
                e(intent.getLongExtra("cid", 0))
            else {
                f()
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        } else return START_NOT_STICKY
        // START_NOT_STICKY on every path means a killed service is not recreated. A null intent
        // just returns without touching the tunnel.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // After d, a(0) resets connectionState and broadcasts 0. HomeFragment then shows
        // DISCONNECTED unless its authorizing flag is set. The notification is untouched because a
        // only redraws it for values above 0.
        d()
        // When the VPN is destroyed, then call the connection status to change.
        a(0)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        // The system binds with SERVICE_INTERFACE, and only that bind gets a VpnBinder. Any other
        // action gets null, so no binding happens.
        return if (intent != null && SERVICE_INTERFACE == intent.action) {
            VpnBinder(this)
        } else {
            null
        }
    }

    @Keep
    private fun a(connected: Int) {
        // The value is stored before the broadcast goes out, so a receiver that reads
        // connectionState instead of the extra already sees the new value.
        connectionState = connected

        // Broadcast the VPN connection status locally.
        val statusIntent = Intent("com.dratanix.action.STATUS_CHANGED")
        statusIntent.putExtra("connected", connected)
        LocalBroadcastManager.getInstance(this).sendBroadcast(statusIntent)

        // Set the notification text.
        if (connected > 0) {
            // A state of 2 or more means the VPN is now connected.
            if (connected >= 2) {
                // Posting under id 1 replaces the foreground notification in place, and
                // setOnlyAlertOnce keeps the update silent. For example, a(1) shows the connecting
                // text, a(2) or a(5) shows the connected text, and a(0) or a(-1) only broadcasts.
                val notificationText = getString(R.string.toast_connected)
                showNotification(notificationText) { nm, notification ->
                    nm.notify(1, notification)
                }
            } else {
                val notificationText = getString(R.string.state_connecting)
                showNotification(notificationText) { nm, notification ->
                    nm.notify(1, notification)
                }
            }
        }
    }

    /**
     * Builds the tun interface from the parsed buffer. It returns -1 when the config does not
     * parse, when establish returns null (for instance when VPN permission is not held), or when
     * any step throws, such as an invalid address or prefix length passed to the builder.
     */
    @Keep
    private fun b(bb: ByteBuffer): Int {
        return try {
            val prefs = getSharedPreferences("settings", MODE_PRIVATE)
            val config = ConfigParser.parse(bb) ?: return -1

            // Create the VPN builder.
            val builder = Builder().setSession("DrataNix").setMtu(config.mtu)

            // Assign the VPN addresses.
            for (cidr in config.addresses) {
                builder.addAddress(cidr.address, cidr.prefixLength)
            }

            // Set the address ranges to route through the VPN.
            for (cidr in config.routes) {
                builder.addRoute(cidr.address, cidr.prefixLength)
            }

            // Assign the VPN DNS servers.
            for (address in config.dnsServers) {
                builder.addDnsServer(address)
            }

            // Split tunnel if necessary.
            applySplitTunnel(builder, prefs, config.bypassSelf)

            // On Q and later a VPN counts as metered unless told otherwise. This setting defaults
            // to false, so the tunnel is reported unmetered unless the user turns it on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                builder.setMetered(prefs.getBoolean("settings_set_metered", false))
            }

            // Puts the descriptor in non-blocking mode, so reads return at once when no packet is
            // waiting instead of parking the reading thread.
            builder.setBlocking(false)

            // Establish the interface and return its raw descriptor.
            val currentVpnFD = builder.establish()
            // detachFd hands the descriptor over, so the ParcelFileDescriptor no longer closes it
            // and closing it becomes the receiver's job.
            if (currentVpnFD != null) currentVpnFD.detachFd() else -1
        } catch (exc: Exception) {
            Log.e("magnet", "build err: " + exc.message)
            -1
        }
    }

    /**
     * Allowed and disallowed lists cannot be mixed on one Builder, so each branch uses only one
     * kind. With the split switch on, only the listed packages use the VPN, and bypassSelf adds
     * the app's own package to that list. For example, a stored {a.x, b.y} becomes three entries,
     * while a set that already holds it stays the same. With the switch off, bypassSelf excludes
     * the app's own package instead.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun applySplitTunnel(
        builder: Builder, prefs: SharedPreferences, bypassSelf: Boolean
    ) {
        if (prefs.getBoolean("switch_split_tunnel", false)) {
            // Falls back to DefaultAppSet.defaultApps when nothing is stored under the key.
            val packages = prefs.getStringSet("per_app_vpn", DefaultAppSet.defaultApps)
            val packageSet = packages ?: DefaultAppSet.defaultApps
            val packageList: Set<String> =
                if (bypassSelf) {
                    packageSet + packageName
                } else {
                    packageSet
                }

            // Now split tunnel the list of packages.
            for (pkg in packageList) {
                // A package that is not installed throws NameNotFoundException; it is logged and
                // skipped. If every package fails, no allowed list is set and all apps route
                // through the VPN.
                try {
                    builder.addAllowedApplication(pkg)
                } catch (exc: Exception) {
                    Log.d("magnet", "splitTunnel err: $exc")
                }
            }
        } else {
            // A NameNotFoundException here propagates as @Throws declares. Inside b it is caught
            // and becomes -1.
            if (bypassSelf) builder.addDisallowedApplication(packageName)
        }
    }

    /**
     * The counter overload of a puts upb and dnb into a STATISTICS local broadcast, the second
     * action HomeFragment's receiver filter accepts.
     */
    @Keep private fun a(upb: Long, upp: Long, dnb: Long, dnp: Long) {
        val statusIntent = Intent("com.dratanix.action.STATISTICS")
        statusIntent.putExtra("upb", upb)
        statusIntent.putExtra("dnb", dnb)
        LocalBroadcastManager.getInstance(this).sendBroadcast(statusIntent)
    }

    // Maps the configured VPN protocol to its numeric code.
    @Keep private fun k(): Int {
        // A missing or unrecognised value maps to 0: "tcp" gives 3 and an empty string gives 0. A
        // stored non-string value makes getString throw ClassCastException, which is logged and
        // also yields 0.
        return try {
            val prefs = getSharedPreferences("settings", MODE_PRIVATE)
            when (prefs.getString("settings_vpn_protocol", "")) {
                "udp" -> 2
                "tcp" -> 3
                "icmp" -> 1
                else -> 0
            }
        } catch (exc: Exception) {
            Log.e("magnet", "build err: " + exc.message)
            0
        }
    }

    /**
     * Builds the status notification used for id 1 and hands both the manager and the result to
     * callback. This lets onCreate and onStartCommand pass it to startForeground while a() passes
     * it to notify.
     */
    fun showNotification(
        text: String,
        callback: ((NotificationManager, Notification) -> Unit)
    ) {
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannel =
            NotificationChannel(
                "magnet",
                "Notification",
                NotificationManager.IMPORTANCE_DEFAULT
            )
        notificationChannel.enableLights(false)
        notificationChannel.enableVibration(false)
        notificationChannel.setShowBadge(false)
        // Creating the "magnet" channel on every call still leaves a single channel, and an
        // existing channel keeps the user's settings for it.
        notificationManager.createNotificationChannel(notificationChannel)

        val notificationIntent = Intent(this, MainActivity::class.java)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Request code 0 with FLAG_UPDATE_CURRENT means this method and h share one PendingIntent,
        // since extras are ignored when intents are matched. Each call therefore rewrites its
        // extras, and the next status update clears h's open_view extra. Android 12 and later
        // require FLAG_IMMUTABLE or FLAG_MUTABLE.
        val notificationPI =
            PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        val notificationBuilder =
            NotificationCompat.Builder(
                this,
                "magnet"
            )
        notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT)
        notificationBuilder.setOnlyAlertOnce(true)
        // Shows the notification right away instead of letting Android 12 and later delay a
        // foreground service notice by several seconds.
        notificationBuilder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE)
        // Ongoing and not auto-cancelled, so the user cannot dismiss it while the service runs.
        notificationBuilder.setOngoing(true)
        notificationBuilder.setAutoCancel(false)
        notificationBuilder.setCategory(Notification.CATEGORY_SERVICE)
        notificationBuilder.setVisibility(Notification.VISIBILITY_PRIVATE)
        notificationBuilder.setSmallIcon(R.drawable.ic_notify)
        notificationBuilder.setColor(getColor(R.color.primary_800))
        notificationBuilder.setContentIntent(notificationPI)
        notificationBuilder.setContentTitle(getString(R.string.app_name))
        notificationBuilder.setContentText(text)
        callback(notificationManager, notificationBuilder.build())
    }

    fun stopVpn() {
        j()
    }

    /**
     * Posts a high-priority notice under id 2 that opens the premium view, then runs the same
     * teardown as the STOP action, which removes only the status notification (id 1).
     */
    @Keep private fun h(ts: Long, premium: Boolean) {
        Log.d("magnet", "ended $ts $premium")

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannel =
            NotificationChannel(
                "magnet",
                "Notification",
                NotificationManager.IMPORTANCE_DEFAULT
            )
        notificationChannel.enableLights(false)
        notificationChannel.enableVibration(false)
        notificationChannel.setShowBadge(false)
        notificationManager.createNotificationChannel(notificationChannel)

        val notificationIntent = Intent(this, MainActivity::class.java)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        notificationIntent.putExtra("open_view", "IAP_PREMIUM")
        // Uses the same request code and a matching intent as showNotification, so
        // FLAG_UPDATE_CURRENT swaps the open_view extra into the shared PendingIntent.
        val notificationPI =
            PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        val notificationBuilder =
            NotificationCompat.Builder(
                this,
                "magnet"
            )
        // On Android 8 and later the channel's default importance and disabled vibration govern,
        // so PRIORITY_HIGH and DEFAULT_ALL only take effect on older releases.
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH)
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL)
        notificationBuilder.setOngoing(true)
        // Ongoing stops a swipe from dismissing it, while autoCancel removes it once it is tapped.
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setOnlyAlertOnce(true)
        notificationBuilder.setCategory(Notification.CATEGORY_SERVICE)
        notificationBuilder.setVisibility(Notification.VISIBILITY_PRIVATE)
        notificationBuilder.setSmallIcon(R.drawable.ic_notify)
        notificationBuilder.setColor(getColor(R.color.primary_800))
        notificationBuilder.setContentIntent(notificationPI)
        notificationBuilder.setContentTitle(getString(R.string.app_name))
        // premium true picks the expired text; false picks the upgrade prompt.
        if (premium) {
            notificationBuilder.setContentText(getString(R.string.push_premium_expired))
        } else {
            notificationBuilder.setContentText(getString(R.string.push_go_premium))
        }

        notificationManager.notify(2, notificationBuilder.build())

        f()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }
}
