/*
 * Reacts to the battery-optimization switch by launching a system settings screen through the
 * fragment's batteryLauncher: the exemption request for this package when turned on, the general
 * optimization list when turned off.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.CompoundButton
import com.dratanix.ui.settings.AdvancedSettings

/** Asks the system to ignore battery optimization, or opens its list to undo it. */
class BatterySwitchListener(private val fragment: AdvancedSettings, private val action: Int) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // A fragment without a context launches nothing.
        val context = fragment.context ?: return
        val intent = if (isChecked) {
            Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + context.packageName))
        } else {
            Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
        }
        try {
            fragment.batteryLauncher.launch(intent)
        } catch (e: Throwable) {
            // When the launch throws, e.g. no activity handles the intent, the fragment is handed
            // a null result through SettingsCallback action 3.
            SettingsCallback(fragment, 3).onActivityResult(null)
        }
    }
}
