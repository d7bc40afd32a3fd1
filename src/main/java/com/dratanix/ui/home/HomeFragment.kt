/*
 * Drives the home screen's connect control and location card. A button tap goes through
 * toggleConnection, which reads DrataNix.connectionState and the MagnetAccess.authorizing flag. It
 * then either asks for VPN permission and runs ConnectVpnCoroutine, or sends a STOP action to the
 * service. The service reports back through local STATUS_CHANGED and STATISTICS broadcasts, which
 * statusReceiver gets only between onResume and onPause. updateConnectionState folds the shared
 * state and flag into viewModel.connectionStatus, whose observer restyles the button and status
 * labels, while the selectedNode observer fills in the map and geo labels.
 */
package com.dratanix.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.button.MaterialButton
import com.dratanix.MagnetAccess
import com.dratanix.PopupActivity
import com.dratanix.R
import com.dratanix.service.DrataNix
import kotlinx.coroutines.launch
import lib.ui.MapSpotView
import org.json.JSONObject
import unnamed.AppStateHelper
import unnamed.ConnectVpnCoroutine
import unnamed.ConnectionStatus
import unnamed.HomeViewModel
import unnamed.StatusReceiver

class HomeFragment : Fragment() {

    /**
     * viewModels() scopes HomeViewModel to this fragment, so it outlives configuration changes.
     */
    val viewModel: HomeViewModel by viewModels()
    var statusText: TextView? = null
    var statusIcon: ImageView? = null
    lateinit var geoIcon: TextView
    lateinit var geoCountry: TextView
    lateinit var geoRealm: TextView
    lateinit var mapSpot: MapSpotView
    /**
     * These fields are nullable so taps and observers skip them through ?. when a lookup fails.
     * The geo views are lateinit and must be assigned in onViewCreated before their observer first
     * runs.
     */
    var connectButton: MaterialButton? = null
    var vibrator: Vibrator? = null

    // Receives the result of the VPN permission request.
    val vpnPermissionLauncher = registerLauncher { result ->
        // Act upon the VPN permission result.
        if (result.resultCode == Activity.RESULT_OK) {
            // On approval the connect runs with the node selected at that moment, or 0 if none is.
            // The authorizing flag stays set for the coroutine.
            lifecycleScope.launch {
                ConnectVpnCoroutine(viewModel.selectedNode.value?.id ?: 0L, this@HomeFragment)
            }
        } else {
            // Without the VPN permission, reset the state and signal the user.
            MagnetAccess.authorizing = false
            // The flag is cleared first, so with a state of 0 or below this reports DISCONNECTED
            // rather than AUTHORIZING.
            updateConnectionState()
            // A one-shot 200 ms buzz at amplitude 10 on the 1 to 255 scale. It is skipped when no
            // vibrator was found.
            vibrator?.vibrate(VibrationEffect.createOneShot(200, 10))
        }
    }
    /**
     * Results are ignored here; these launchers only start the popups.
     */
    val nodeSelectorLauncher = registerLauncher { }
    val iapLauncher = registerLauncher { }

    /**
     * Called from property initializers, so registration happens during construction, as the
     * Activity Result API requires before the fragment reaches CREATED. Calling it later, for
     * example from a click, throws IllegalStateException.
     */
    fun registerLauncher(callback: (ActivityResult) -> Unit) =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), callback)

    /**
     * Any failure, such as a detached fragment whose context is null or a missing activity, is
     * swallowed and the tap does nothing.
     */
    fun openIap() {
        try {
            val intent = Intent(context, PopupActivity::class.java)
            intent.putExtra("com.dratanix.extra.LAYOUT", R.layout.activity_iap)
            iapLauncher.launch(intent)
        } catch (e: Throwable) {
        }
    }

    fun openNodeSelector() {
        try {
            val intent = Intent(context, PopupActivity::class.java)
            intent.putExtra("com.dratanix.extra.LAYOUT", R.layout.activity_node_selector)
            // Passes the current node id, or 0 when nothing is selected.
            val chosen = viewModel.selectedNode.value?.id ?: 0L
            intent.putExtra("selected", chosen)
            nodeSelectorLauncher.launch(intent)
        } catch (e: Throwable) {
        }
    }

    /**
     * A tap while authorizing only clears the flag. A tap with no node selected opens the
     * selector. Otherwise the flag is set and the connect runs. A tap when connected sends
     * STOP.
     */
    fun toggleConnection() {
        // Any state of 0 or below counts as idle. A state of 1 (connecting) takes the stop branch
        // just as a connected state does.
        if (DrataNix.connectionState <= 0) {
            if (MagnetAccess.authorizing) {
                MagnetAccess.authorizing = false
            } else {
                val node = viewModel.selectedNode.value?.id ?: 0L
                // An id of 0 means no node is chosen, so the selector opens and nothing else
                // changes, not even the displayed status.
                if (node == 0L) {
                    openNodeSelector()
                    return
                }
                // The flag is set before the launch, so the final updateConnectionState can report
                // AUTHORIZING while the service state is still 0 or below.
                MagnetAccess.authorizing = true
                // Changing connectionInfo triggers its observer, which re-enables the connect
                // button.
                viewModel.connectionInfo.value = viewModel.selectedNode.value

                lifecycleScope.launch {
                    // Ask for the VPN permission first if it was not granted yet.
                    val vpnConnectionIntent = VpnService.prepare(requireContext())
                    if (vpnConnectionIntent != null) {
                        vpnPermissionLauncher.launch(vpnConnectionIntent)
                        return@launch
                    }
                    // The backend authorizes the node before the service starts.
                    ConnectVpnCoroutine(node, this@HomeFragment)
                }
            }
        } else {
            // Clearing the flag means a stop request never leaves the screen in AUTHORIZING.
            MagnetAccess.authorizing = false
            // startForegroundService is used because the service posts its foreground notification
            // at the start of every command, including STOP.
            Intent(context, DrataNix::class.java)
                .setAction("com.dratanix.service.STOP").also { intent ->
                    context?.startForegroundService(intent)
                }
        }

        // Runs on every path except the no-node case, so the status reflects the flag change
        // without waiting for a broadcast.
        updateConnectionState()
    }

    fun updateConnectionState() {
        // For example, a state of 0 with the flag set gives AUTHORIZING, a state of 1 gives
        // CONNECTING whatever the flag, and 3 gives CONNECTED.
        val s = DrataNix.connectionState
        val state = when {
            s >= 2 -> ConnectionStatus.CONNECTED
            s == 1 -> ConnectionStatus.CONNECTING
            MagnetAccess.authorizing -> ConnectionStatus.AUTHORIZING
            else -> ConnectionStatus.DISCONNECTED
        }
        viewModel.connectionStatus.value = state
    }

    val statusReceiver = StatusReceiver(this)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * The receiver is registered only while the fragment is resumed. Broadcasts sent while it was
     * paused are lost, so the state is re-read here.
     */
    override fun onResume() {
        super.onResume()
        val filter =
            IntentFilter().apply {
                addAction("com.dratanix.action.STATUS_CHANGED")
                addAction("com.dratanix.action.STATISTICS")
            }
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(statusReceiver, filter)
        updateConnectionState()
        AppStateHelper.markResumed()
    }

    /**
     * Unregistering here pairs with the registration in onResume, so each resume adds the receiver
     * exactly once.
     */
    override fun onPause() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(statusReceiver)
        super.onPause()
    }

    /**
     * The suppression covers VIBRATOR_SERVICE and the theme-less resources.getColor calls below.
     */
    @Suppress("DEPRECATION") override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Obtain the system vibrator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 and later reach the vibrator through VibratorManager; as? yields null
            // instead of throwing when the service is missing.
            val vibratorManager =
                activity?.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
            vibrator = vibratorManager?.defaultVibrator
        } else {
            vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        }
        // Views are looked up before the observers below are attached, since those observers
        // dereference them.
        connectButton = view.findViewById(R.id.btn_conn_3)
        statusText = view.findViewById(R.id.txt_conn_status)
        statusIcon = view.findViewById(R.id.img_conn_status)
        geoIcon = view.findViewById(R.id.geo_icon)
        geoCountry = view.findViewById(R.id.geo_country)
        geoRealm = view.findViewById(R.id.geo_realm)
        mapSpot = view.findViewById(R.id.map_spot)

        // Update the location labels when the selected node changes.
        viewModel.selectedNode.observe(viewLifecycleOwner) { server ->
            if (server != null) {
                // latencyMillis is shown as plain text, so 42 becomes "42 ms".
                val latency = server.latencyMillis
                val rawCountry = server.country
                val formatted = server.countryFormatted

                // Point the map at the node's country.
                mapSpot.setTarget(rawCountry)

                // Update the geo labels as necessary.
                geoCountry.text = formatted
                geoRealm.text = "$latency ms"
            } else {
                // With no node selected, the card prompts for a location and the realm label shows
                // the online text.
                geoRealm.setText(R.string.online)
                geoCountry.setText(R.string.select_location)
            }
        }

        viewModel.connectionInfo.observe(viewLifecycleOwner) {
            // Re-enables the button whenever connectionInfo changes; nothing in this fragment
            // disables it.
            if (connectButton?.isEnabled == false) connectButton?.isEnabled = true
        }

        // Update the connection controls when the status changes.
        viewModel.connectionStatus.observe(viewLifecycleOwner) { status ->
            when (status) {
                ConnectionStatus.DISCONNECTED -> {
                    connectButton?.let { button ->
                        button.icon = ResourcesCompat.getDrawable(
                            resources, R.drawable.ic_pow, requireContext().theme
                        )
                        button.setBackgroundColor(resources.getColor(R.color.primary_500))
                        button.iconTint = ColorStateList.valueOf(Color.WHITE)
                    }
                    statusText?.setText(R.string.disconnected)
                    statusText?.setTextColor(resources.getColor(R.color.primary_500))
                    statusIcon?.setImageResource(R.drawable.ic_cross)
                    statusIcon?.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.primary_500))
                    connectButton?.isActivated = false
                }
                // Authorizing and connecting share one look, and the button counts as activated
                // just as it does when connected.
                ConnectionStatus.AUTHORIZING,
                ConnectionStatus.CONNECTING -> {
                    connectButton?.let { button ->
                        button.icon = ResourcesCompat.getDrawable(
                            resources, R.drawable.ic_pow, requireContext().theme
                        )
                        button.setBackgroundColor(resources.getColor(R.color.ghost_white))
                        button.iconTint = ColorStateList.valueOf(Color.WHITE)
                    }
                    statusText?.setText(R.string.loading_ellipsis)
                    statusText?.setTextColor(resources.getColor(R.color.primary_500))
                    statusIcon?.setImageResource(R.drawable.ic_circle_dots)
                    statusIcon?.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.primary_500))
                    connectButton?.isActivated = true
                }
                ConnectionStatus.CONNECTED -> {
                    connectButton?.let { button ->
                        button.icon = ResourcesCompat.getDrawable(
                            resources, R.drawable.ic_pow, requireContext().theme
                        )
                        button.setBackgroundColor(resources.getColor(R.color.green_apple))
                        button.iconTint = ColorStateList.valueOf(Color.WHITE)
                    }
                    statusText?.setText(R.string.connected)
                    statusText?.setTextColor(resources.getColor(R.color.green_apple))
                    statusIcon?.setImageResource(R.drawable.ic_tick)
                    statusIcon?.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.green_apple))
                    connectButton?.isActivated = true
                }
            }
        }

        // Bind the view model to the hosting activity.
        lifecycleScope.launch {
            viewModel.bind(requireActivity())
        }

        // On a click event, check connection state.
        connectButton?.setOnClickListener {
            toggleConnection()
        }

        // On a click event, open the server selection panel.
        view.findViewById<CardView>(R.id.node_info)?.setOnClickListener {
            // The whole node_info card opens the selector; if the card is missing, findViewById
            // returns null and no listener is set.
            openNodeSelector()
        }
    }

    companion object {
        /**
         * Builds a JSON object with action "hpuc" and the given choose and token, and passes it as
         * a string to MagnetAccess.sendRpc.
         */
        @JvmStatic
        fun sendRpc(token: String, choose: String) {
            // runCatching means a JSON or send failure is only logged at verbose level and never
            // reaches the caller.
            runCatching {
                val json = JSONObject()
                json.put("action", "hpuc")
                json.put("choose", choose)
                json.put("token", token)
                MagnetAccess.sendRpc(json.toString())
            }.onFailure {
                Log.v("magnet", "- rpc err: $it")
            }
        }
    }
}
