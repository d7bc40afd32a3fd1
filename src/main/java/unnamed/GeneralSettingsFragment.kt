/*
 * Shows the general settings card. Each of three switches is first set from a boolean in the
 * private "settings" preferences, which defaults to false. Each switch then gets a
 * SettingSwitchListener built with this fragment, those preferences and its own code of 0, 1 or 2.
 * The split-tunnel row gets a FragmentClickListener instead. The activity launcher is registered
 * when the fragment is constructed, and its result callback is empty.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

import com.google.android.material.switchmaterial.SwitchMaterial
import com.dratanix.R

class GeneralSettingsFragment : Fragment() {
    /**
     * Registering in a field initializer happens while the fragment is being created, before it is
     * started, which the Activity Result API requires. Any result it delivers is ignored.
     */
    val activityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_settings_general_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // If the fragment is detached, or no preferences come back, the method returns before any
        // view is wired.
        val context = context ?: return
        val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE) ?: return

        val switchBypassLan = view.findViewById<SwitchMaterial>(R.id.switch_bypass_lan)
        // The stored value is applied before the listener is attached, so loading it does not fire
        // the listener. The same order is used for the other two switches.
        switchBypassLan.isChecked = prefs.getBoolean("settings_bypass_lan", false)
        switchBypassLan.setOnCheckedChangeListener(SettingSwitchListener(this, prefs, 0))

        val switchSetMetered = view.findViewById<SwitchMaterial>(R.id.switch_set_metered)
        switchSetMetered.isChecked = prefs.getBoolean("settings_set_metered", false)
        switchSetMetered.setOnCheckedChangeListener(SettingSwitchListener(this, prefs, 1))

        val switchKillSwitch = view.findViewById<SwitchMaterial>(R.id.switch_kill_switch)
        switchKillSwitch.isChecked = prefs.getBoolean("settings_kill_switch", false)
        switchKillSwitch.setOnCheckedChangeListener(SettingSwitchListener(this, prefs, 2))

        view.findViewById<View>(R.id.child_split_tunnel).setOnClickListener(FragmentClickListener(this, 17))
    }
}
