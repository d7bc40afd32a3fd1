package unnamed

import com.dratanix.ui.settings.ConfigureDnsFragment

/** The add-DNS dialog's answer: a new server joins the list; the add button works again either way. */
class DnsAddCallback(private val fragment: ConfigureDnsFragment) : (String?) -> Unit {
    override fun invoke(address: String?) {
        fragment.addCustomDnsButton?.isEnabled = true
        if (address == null) return
        val state = fragment.viewModel.dnsState.value ?: DnsState("manual", emptyList())
        if (address in state.servers) return
        fragment.viewModel.dnsState.value = DnsState(state.mode, state.servers + address)
        fragment.viewModel.modified.value = true
    }
}
