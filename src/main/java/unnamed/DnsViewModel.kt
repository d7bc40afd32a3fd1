/*
 * Holds the DNS settings screen's state, loads it from the backend and submits it through
 * MagnetAccess, and derives from modified and pendingCount whether submit is allowed. Errors other
 * than a dropped request (-125) go to statusMessage; a successful submit clears modified and posts
 * navigationEvent.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dratanix.MagnetAccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DnsViewModel : ViewModel() {
    val dnsState = MutableLiveData<DnsState>()
    /** Changed since the last load or submit. */
    val modified = MutableLiveData(false)
    /** Submits on their way. */
    val pendingCount = MutableLiveData(0)
    val statusMessage = MutableLiveData<String?>()
    val navigationEvent = MutableLiveData<Boolean?>()

    /** Submit is possible with changes and nothing on its way. */
    val submitState: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        // Recomputed whenever either source changes, e.g. modified true with pendingCount 1 gives
        // false, and with pendingCount 0 gives true.
        val update = { _: Any? -> value = modified.value == true && (pendingCount.value ?: 0) == 0 }
        addSource(modified, update)
        addSource(pendingCount, update)
    }

    suspend fun load() {
        try {
            dnsState.value = MagnetAccess.fetchDnsConfig()
        } catch (e: ApiException) {
            if (e.code != -125) statusMessage.value = e.message
        }
    }

    fun submit(scope: CoroutineScope) {
        scope.launch {
            try {
                // With no state loaded the coroutine returns early without a request.
                MagnetAccess.submitDnsConfig(dnsState.value ?: return@launch)
                modified.value = false
                navigationEvent.value = true
            } catch (e: ApiException) {
                if (e.code != -125) statusMessage.value = e.message
            } finally {
                // Runs in every outcome, including the early return, so each finished submit
                // lowers pendingCount by one; a null count is taken as 1 and becomes 0.
                pendingCount.value = (pendingCount.value ?: 1) - 1
            }
        }
    }
}
