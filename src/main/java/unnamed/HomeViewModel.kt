package unnamed

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dratanix.MagnetAccess

class HomeViewModel : ViewModel() {
    val selectedNode = MutableLiveData<Node?>()
    val connectionInfo = MutableLiveData<Node?>()
    val connectionStatus = MutableLiveData(ConnectionStatus.DISCONNECTED)

    /** Follows the node chosen in the selector for as long as the caller's scope lives. */
    suspend fun bind(activity: FragmentActivity) {
        MagnetAccess.selectedNode.collect { selectedNode.value = it }
    }
}
