/*
 * Resyncs the battery switch when the system page returns, reading the real state rather than the
 * activity result.
 */
package unnamed

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.dratanix.ui.settings.AdvancedSettings

/** 3: back from the battery page, the switch shows the system's answer. */
class SettingsCallback(private val fragment: AdvancedSettings, private val action: Int) :
    ActivityResultCallback<ActivityResult?> {
    override fun onActivityResult(result: ActivityResult?) {
        val switch = fragment.ignoreBatterySwitch ?: return
        // The listener is detached while isChecked is set, so the change is not taken for a user
        // toggle. A fresh BatterySwitchListener is attached afterwards.
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = fragment.isBatteryOptimizationIgnored()
        switch.setOnCheckedChangeListener(BatterySwitchListener(fragment, 0))
    }
}
