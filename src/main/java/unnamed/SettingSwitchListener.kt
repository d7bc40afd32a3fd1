/*
 * Writes a General card switch to SharedPreferences under the key its index selects, each time the
 * switch changes.
 */
package unnamed

import android.content.SharedPreferences
import android.widget.CompoundButton
import androidx.fragment.app.Fragment

/** Saves a General card switch: 0 bypass LAN, 1 metered, 2 kill switch. */
class SettingSwitchListener(
    private val fragment: Fragment,
    private val prefs: SharedPreferences,
    private val index: Int,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Index 0 and 1 pick their own keys; any other index writes the kill switch key.
        val key = when (index) {
            0 -> "settings_bypass_lan"
            1 -> "settings_set_metered"
            else -> "settings_kill_switch"
        }
        prefs.edit().putBoolean(key, isChecked).apply()
    }
}
