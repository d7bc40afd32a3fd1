/*
 * Keeps the redeem screen's state. refresh runs AccessRefreshTask on this model in viewModelScope,
 * and redeem publishes a VerifyState that holds null on success or the error otherwise.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dratanix.MagnetAccess
import kotlinx.coroutines.launch

class RedeemViewModel : ViewModel(), AccessStatusModel {
    override val status = MutableLiveData<AccessStatus?>()
    val redeemState: LiveData<AccessStatus?> get() = status

    /** null while the redeem runs. */
    val state = MutableLiveData<VerifyState?>(null)

    fun refresh() {
        viewModelScope.launch { AccessRefreshTask(this@RedeemViewModel)(this) }
    }

    /** params: the deep link and the referrer. */
    suspend fun redeem(params: Array<String>) {
        state.value = try {
            MagnetAccess.redeem(params[0], params[1])
            VerifyState(null)
        } catch (e: ApiException) {
            // Code -125 returns before assigning, so state keeps its previous value.
            if (e.code == -125) return
            VerifyState(VerifyError(e.message, null))
        } catch (e: Throwable) {
            VerifyState(VerifyError(e.message, null))
        }
    }
}
