package unnamed

import android.app.Activity
import com.dratanix.AdNetwork
import java.util.concurrent.atomic.AtomicBoolean

/** Promotions and rewarded videos, through the ad network (a stand-in in stubs/). */
object AdState {
    enum class Placement { VPN_CONNECT }

    /** Whether a refusal's offer may be shown as a promotion. */
    @JvmField
    val promoEnabled = AtomicBoolean(AdNetwork.promotionsEnabled)

    /** Shows a rewarded video; onUnavailable runs when there is none to show. */
    fun showRewardedOrFallback(
        activity: Activity?,
        placement: Placement,
        onReward: (Int) -> Unit,
        onUnavailable: () -> Unit,
        testMode: Boolean,
        onClosed: () -> Unit,
    ) {
        if (activity == null || !AdNetwork.show(activity, placement.name, testMode, onReward, onClosed)) {
            onUnavailable()
        }
    }
}
