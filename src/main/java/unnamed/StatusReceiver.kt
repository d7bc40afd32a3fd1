package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dratanix.MagnetAccess
import com.dratanix.ui.home.HomeFragment

/** Hands DrataNix's status broadcasts to Home. */
class StatusReceiver(private val fragment: HomeFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "com.dratanix.action.STATUS_CHANGED") {
            // Once the service reports, the backend step is over: a later drop to 0 (expiry,
            // revoke) reads as disconnected.
            if (intent.getIntExtra("connected", 0) >= 1) MagnetAccess.authorizing = false
            fragment.updateConnectionState()
        }
    }
}
