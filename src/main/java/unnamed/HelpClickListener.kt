/*
 * Handles taps on the Help card's rows by the action set at construction. A detached fragment (no
 * context) makes a tap do nothing.
 */
package unnamed

import android.app.PendingIntent
import android.content.Intent
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.dratanix.PopupActivity
import com.dratanix.R

/** The Help card's rows: 0 help centre, 1 share the app, 2 the update prompt. */
class HelpClickListener(private val fragment: SettingsHelpFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val context = fragment.context ?: return
        when (action) {
            0 -> NavHostFragment.findNavController(fragment).navigate(R.id.action_navigation_settings_to_HelpCenter)
            1 -> {
                // The callback PendingIntent stays inside this package. It is mutable so the
                // system can add the chosen component to it, and FLAG_UPDATE_CURRENT makes it
                // reuse a matching existing one with new extras.
                val share = Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text))
                // The chosen app comes back to MagnetBroadcastReceiver as com.dratanix.share_to.
                val chosen = PendingIntent.getBroadcast(
                    context, 0, Intent("com.dratanix.share_to").setPackage(context.packageName),
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                fragment.launcher.launch(Intent.createChooser(share, null, chosen.intentSender))
            }
            else -> {
                // Any action other than 0 or 1 lands here and opens PopupActivity with the update
                // layout passed as an extra.
                val intent = Intent(context, PopupActivity::class.java)
                intent.putExtra("com.dratanix.extra.LAYOUT", R.layout.activity_update)
                fragment.launcher.launch(intent)
            }
        }
    }
}
