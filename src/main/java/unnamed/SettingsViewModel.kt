/*
 * Holds the settings screen's state: three loading flags that start false, and input LiveData for
 * colour scheme and VPN protocol with read-only views of the same objects. It also holds the
 * AccessStatusModel status, and refresh runs AccessRefreshTask on this model in viewModelScope.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class SettingsViewModel : ViewModel(), AccessStatusModel {
    val email = MutableLiveData<String?>()
    val otpLoading = MutableLiveData(false)
    val googleLoading = MutableLiveData(false)
    val appleLoading = MutableLiveData(false)

    val colorSchemeInput = MutableLiveData<String?>()
    val colorScheme: LiveData<String?> get() = colorSchemeInput
    val vpnProtocolInput = MutableLiveData<String?>()
    val vpnProtocol: LiveData<String?> get() = vpnProtocolInput

    override val status = MutableLiveData<AccessStatus?>()
    val accountState: LiveData<AccessStatus?> get() = status

    fun refresh() {
        viewModelScope.launch { AccessRefreshTask(this@SettingsViewModel)(this) }
    }
}
