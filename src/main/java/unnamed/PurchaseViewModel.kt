/*
 * Loads the plans on sale once, when the ViewModel is created. The list goes to liveData, and
 * failure messages other than code -125 go into a channel read through messages, with a null
 * message sent as an empty string.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dratanix.MagnetAccess
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class PurchaseViewModel : ViewModel() {
    val liveData = MutableLiveData<List<SkuItem>>()
    /**
     * With BUFFERED, send returns without any collector until the buffer fills, and messages sent
     * before collection wait there.
     */
    private val channel = Channel<String>(Channel.BUFFERED)
    /** The backend's messages, each shown once. */
    val messages: Flow<String> = channel.receiveAsFlow()

    init {
        viewModelScope.launch {
            try {
                liveData.value = MagnetAccess.fetchSkus()
            } catch (e: ApiException) {
                if (e.code != -125) channel.send(e.message.orEmpty())
            } catch (e: Throwable) {
                channel.send(e.message.orEmpty())
            }
        }
    }
}
