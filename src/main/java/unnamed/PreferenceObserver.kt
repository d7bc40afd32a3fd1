/*
 * Observes the chosen value for one Advanced setting. It saves a non-null value to preferences and
 * shows the matching label; action 0 handles the colour scheme, and any other action handles the
 * VPN protocol.
 */
package unnamed

import android.content.SharedPreferences
import androidx.lifecycle.Observer
import com.dratanix.R
import com.dratanix.ui.settings.AdvancedSettings

/** Saves and shows a choice of Advanced settings: 0 colour scheme, 1 VPN protocol. */
class PreferenceObserver(
    private val prefs: SharedPreferences,
    private val fragment: AdvancedSettings,
    private val action: Int,
) : Observer<String?> {
    override fun onChanged(value: String?) {
        // Without a context nothing happens, not even the save.
        val context = fragment.context ?: return
        if (action == 0) {
            // A null value is not saved but is still labelled, showing the automatic scheme.
            if (value != null) prefs.edit().putString("settings_ui_color_scheme", value).apply()
            fragment.colorSchemeValue?.text = context.getString(
                when (value) {
                    "light" -> R.string.color_scheme_light
                    "dark", "night" -> R.string.color_scheme_dark
                    else -> R.string.color_scheme_auto
                }
            )
        } else {
            if (value != null) prefs.edit().putString("settings_vpn_protocol", value).apply()
            val labels = context.resources.getStringArray(R.array.vpn_protocol_labels)
            // The label index is the value's position in the list, so "tcp" picks labels[2]. An
            // unknown or null value gives -1, which is clamped to 0.
            fragment.vpnProtocolValue?.text = labels[maxOf(0, listOf("auto", "udp", "tcp", "icmp").indexOf(value))]
        }
    }
}
