/*
 * Asks MagnetAccess once, when the ViewModel is created, whether an update exists, and publishes
 * the answer in isServiceRunning. Any failure of that call publishes false.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dratanix.MagnetAccess
import kotlinx.coroutines.launch

class HelpViewModel : ViewModel() {
    /** The backend offers a newer version. */
    val isServiceRunning = MutableLiveData(false)

    init {
        viewModelScope.launch {
            isServiceRunning.value = try {
                MagnetAccess.updateAvailable()
            } catch (e: Throwable) {
                false
            }
        }
    }
}
