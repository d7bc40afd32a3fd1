/*
 * Routes ConfigureDns view-model updates to the fragment, choosing its behaviour by the action
 * number fixed at construction.
 */
package unnamed

import android.widget.Toast
import androidx.navigation.fragment.NavHostFragment
import com.dratanix.ui.settings.ConfigureDnsFragment

/**
 * ConfigureDns' observers: 0 a DNS state to show, 1 a message, 2 done (back), 3 the list after a
 * row was removed.
 */
class DnsCallback(private val fragment: ConfigureDnsFragment, private val action: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (action) {
            0 -> (value as DnsState?)?.let { fragment.applyDnsState(it) }
            1 -> (value as String?)?.let { message ->
                fragment.context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
                // Cleared after showing, so LiveData does not hand the same message again when the
                // observer resubscribes, e.g. after rotation.
                fragment.viewModel.statusMessage.value = null
            }
            2 -> if (value == true) {
                // Reset before leaving so the done event acts once; when navigateUp has nothing to
                // pop, the activity is closed instead.
                fragment.viewModel.navigationEvent.value = null
                if (!NavHostFragment.findNavController(fragment).navigateUp()) fragment.activity?.finish()
            }
            else -> {
                // Any action besides 0 to 2 takes the value as the new server list, keeps the
                // current mode, or "manual" when there is none, and marks the state modified.
                @Suppress("UNCHECKED_CAST")
                val servers = value as List<String>
                val mode = fragment.viewModel.dnsState.value?.mode ?: "manual"
                fragment.viewModel.dnsState.value = DnsState(mode, servers)
                fragment.viewModel.modified.value = true
            }
        }
    }
}
