/*
 * Handles the result of loading a rewarded AdMob ad. Both callbacks send a metrics RPC with the
 * time since startTimeMillis and then dismiss the loading dialog. On success, the ad is shown only
 * if the load was not cancelled, the activity is still alive, this listener has not already shown
 * an ad and no other ad is marked as showing in the shared AdState.showing flag. A shown ad
 * carries customData for server-side reward verification.
 */
package unnamed

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.dratanix.MagnetAccess
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class RewardedAdLoadListener(
    val startTimeMillis: Long,
    val loadingDialog: ProgressDialog,
    val cancelFlag: Ref.BooleanRef,
    val activity: FragmentActivity,
    val customData: String,
    val shownFlag: AtomicBoolean
) : RewardedAdLoadCallback() {
    override fun onAdLoaded(ad: RewardedAd) {
        val nowMs = Date().time
        // Example: a start of 1000 and a load at 3500 report an elapse of 2500 ms.
        val elapseMs = nowMs - startTimeMillis
        // A failing metrics call is only logged, so it never blocks the dialog dismissal or the
        // showing of the ad.
        try {
            MagnetAccess.sendRpc(
                JSONObject()
                    .put("action", "metrics")
                    .put("op", "ad_load")
                    .put("sdk", "admob")
                    .put("placement", "rewarded")
                    .put("elapse", elapseMs)
                    .put("status", "ok")
                    .toString()
            )
        } catch (e: Throwable) {
            Log.d("acme", "- ad load: $e.")
        }

        loadingDialog.dismiss()

        // The && chain short-circuits, so shownFlag and AdState.showing are claimed only after the
        // earlier checks pass. shownFlag stays true even if the compareAndSet on AdState.showing
        // then fails, which leaves the ad unshown.
        if (!cancelFlag.element && !activity.isDestroyed && !shownFlag.getAndSet(true) && AdState.showing.compareAndSet(
                false,
                true
            )
        ) {
            val verificationOptions = ServerSideVerificationOptions.Builder()
                .setCustomData(customData)
                .build()
            ad.setServerSideVerificationOptions(verificationOptions)
            ad.setImmersiveMode(true)
            ad.setFullScreenContentCallback(AdCallbackAdapter(1))
            ad.show(activity, RewardListener(3))
        }
    }

    /**
     * The failure path reports the error text with an empty message, shows nothing and still
     * dismisses the dialog.
     */
    override fun onAdFailedToLoad(e: LoadAdError) {
        val nowMs = Date().time
        val elapseMs = nowMs - startTimeMillis
        val errStr = "$e"
        try {
            MagnetAccess.sendRpc(
                JSONObject()
                    .put("action", "metrics")
                    .put("op", "ad_load_failed")
                    .put("sdk", "admob")
                    .put("placement", "rewarded")
                    .put("elapse", elapseMs)
                    .put("status", "fail")
                    .put("error", errStr)
                    .put("message", "")
                    .toString()
            )
        } catch (e: Throwable) {
            Log.d("acme", "- ad load: $e.")
        }
        loadingDialog.dismiss()
    }
}
