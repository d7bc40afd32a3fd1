// Stand-in for the rewarded-video ad network (outside code); see README.
package com.dratanix

import android.app.Activity

/** Stand-in for the rewarded-video ad network (outside code): promotions on, never an ad to show. */
object AdNetwork {
    const val promotionsEnabled = true

    /** Shows a rewarded ad; false when there is none to show. */
    fun show(activity: Activity, placement: String, testMode: Boolean, onReward: (Int) -> Unit, onClosed: () -> Unit) =
        false
}
