/*
 * Fetches connection details for a connection id and, if authorization is still in progress,
 * starts the DrataNix foreground service for that connection. API errors are handled by HTTP
 * status. 402 opens either the purchase screen or a promotion dialog offering a rewarded video.
 * 404 clears the selected node and reopens the node selector. 426 opens an update popup. After any
 * caught error the shared MagnetAccess.authorizing flag is cleared, and every path except the
 * early return refreshes the fragment's connection state.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.dratanix.BuildConfig
import com.dratanix.MagnetAccess
import com.dratanix.PopupActivity
import com.dratanix.R
import com.dratanix.service.DrataNix
import com.dratanix.ui.home.HomeFragment
import java.net.HttpURLConnection
import kotlinx.coroutines.launch

suspend fun ConnectVpnCoroutine(
    connectionId: Long,
    fragment: HomeFragment,
) {
    try {
        val connectInfo = MagnetAccess.fetchConnectInfo(connectionId)

        // The fetch suspends, so the flag is checked after it returns. If authorizing is now
        // false, the function returns without starting the service and skips the state refresh at
        // the end.
        if (!MagnetAccess.authorizing) return

        val intent = Intent(fragment.requireContext(), DrataNix::class.java)
        intent.action = "com.dratanix.service.START"
        // The extra carries the id from the fetched info, not the argument passed in.
        intent.putExtra("cid", connectInfo.connectionId)
        fragment.context?.startForegroundService(intent)
    } catch (e: ApiException) {
        Log.d("magnet", "connectVpn err: ${e.code} ${e.message}")
        val details = e.details
        when (e.code) {
            HttpURLConnection.HTTP_PAYMENT_REQUIRED -> {
                try {
                    // The promotion dialog appears only when details are non-empty and promos are
                    // enabled. Otherwise the purchase screen opens directly.
                    if (details.isEmpty() || !AdState.promoEnabled.get()) {
                        fragment.openIap()
                    } else {
                        val ctx = fragment.context
                        if (ctx != null) {
                            val dialog = Dialog(ctx)
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            dialog.setContentView(R.layout.fragment_promotion_0)

                            dialog.window?.let { w ->
                                val dpRef = TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    420f,
                                    fragment.resources.displayMetrics
                                )
                                // For example, 420dp at density 2.0 becomes 840px. On a
                                // 1080px-wide screen the dialog is 840px wide; on a 720px-wide
                                // screen it fills the width.
                                val pxRef = dpRef.toInt()
                                val width = if (pxRef < fragment.resources.displayMetrics.widthPixels) {
                                    pxRef
                                } else {
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                }
                                w.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                            }

                            // Back cancels the dialog and opens the purchase screen, but outside
                            // touches do not dismiss it. The buttons call dismiss(), which does
                            // not fire the cancel listener, so the purchase screen is not opened
                            // twice.
                            dialog.setCancelable(true)
                            dialog.setCanceledOnTouchOutside(false)
                            dialog.setOnCancelListener {
                                fragment.openIap()
                            }

                            val upgradeBtn: View? = dialog.findViewById(R.id.btn_upgrade)
                            upgradeBtn?.setOnClickListener {
                                dialog.dismiss()
                                fragment.openIap()
                            }
                            val videoBtn: View? = dialog.findViewById(R.id.btn_video)
                            videoBtn?.setOnClickListener {
                                dialog.dismiss()
                                // If the context is not an Activity, this is null and null is
                                // passed on.
                                val act = ctx as? Activity
                                AdState.showRewardedOrFallback(
                                    act,
                                    placement = AdState.Placement.VPN_CONNECT,
                                    onReward = { amount ->
                                        fragment.lifecycleScope.launch {
                                            // A failed time credit is ignored, and the connect
                                            // retry still runs.
                                            try { MagnetAccess.addVideoTime(amount) } catch (ignored: Throwable) {}
                                            // The retry repeats the whole flow. It starts the
                                            // service only if MagnetAccess.authorizing is true
                                            // again by the time its own fetch returns.
                                            ConnectVpnCoroutine(
                                                connectionId = connectionId,
                                                fragment = fragment
                                            )
                                        }
                                    },
                                    onUnavailable = {
                                        Toast.makeText(ctx, "Ad not available", Toast.LENGTH_SHORT).show()
                                    },
                                    testMode = BuildConfig.DEBUG,
                                    onClosed = { }
                                )
                            }
                            dialog.show()
                        }
                    }
                } catch (ignored: Throwable) {
                }
            }
            HttpURLConnection.HTTP_NOT_FOUND -> {
                // postValue delivers the null on the main thread later, so the selector may open
                // before observers see the cleared node.
                fragment.viewModel.selectedNode.postValue(null)
                fragment.openNodeSelector()
            }
            // 426 is HTTP Upgrade Required, which has no HttpURLConnection constant.
            426 -> {
                try {
                    val intent = Intent(fragment.context, PopupActivity::class.java)
                    intent.putExtra("com.dratanix.extra.LAYOUT", R.layout.activity_update)
                    intent.putExtra("details", details)
                    fragment.startActivity(intent)
                } catch (ignored: Throwable) {
                }
            }
        }

        // This is reached for every API error code, including codes not matched above.
        MagnetAccess.authorizing = false
    } catch (e: Throwable) {
        // Any other failure, from the fetch or from starting the service, also clears the flag.
        Log.d("magnet", "connectVpn err:" + e)
        MagnetAccess.authorizing = false
    }

    fragment.updateConnectionState()
}
