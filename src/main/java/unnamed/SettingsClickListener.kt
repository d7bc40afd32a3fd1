/*
 * Dispatches taps on Advanced settings rows by the action set at construction. Each row navigates,
 * opens a dialog or launches a system page. A detached fragment makes the tap do nothing.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import com.dratanix.R
import com.dratanix.ui.settings.AdvancedSettings

/**
 * Advanced settings' rows: 0 back, 1 colour scheme, 2 background data, 3 DNS, 4 VPN protocol.
 */
class SettingsClickListener(private val fragment: AdvancedSettings, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val context = fragment.context ?: return
        when (action) {
            // Goes up in the navigation graph, or finishes the activity when there is nothing to
            // go up to.
            0 -> if (!NavHostFragment.findNavController(fragment).navigateUp()) fragment.activity?.finish()
            1 -> ColorSchemeDialogFragment().show(fragment.childFragmentManager, "color-scheme")
            // Opens the system page for this app's background data restriction, launched through
            // colorSchemeLauncher.
            2 -> fragment.colorSchemeLauncher.launch(
                Intent(
                    Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS,
                    Uri.parse("package:" + context.packageName)
                )
            )
            3 -> NavHostFragment.findNavController(fragment).navigate(R.id.action_AdvancedSettings_to_ConfigureDns)
            else -> {
                // The values are the ones DrataNix.k() reads.
                val values = arrayOf("auto", "udp", "tcp", "icmp")
                // Labels and values must be in the same order, since the picked index maps
                // straight to a value: picking the third label stores "tcp".
                val labels = context.resources.getStringArray(R.array.vpn_protocol_labels)
                AlertDialog.Builder(context, R.style.ThemeOverlay_DrataNix_AlertDialog)
                    .setTitle(R.string.vpn_protocol)
                    .setSingleChoiceItems(labels, values.indexOf(fragment.viewModel.vpnProtocol.value).coerceAtLeast(0)) { d, which ->
                        fragment.viewModel.vpnProtocolInput.value = values[which]
                        d.dismiss()
                    }
                    .show()
            }
        }
    }
}
