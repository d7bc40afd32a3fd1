package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dratanix.MagnetAccess

class IapVerifyViewModel : ViewModel() {
    /** null while the verification runs. */
    val state = MutableLiveData<VerifyState?>(null)

    /** The payment was accepted but is still pending. */
    var pendingHintRequired = false

    /** params: the deep link and the referrer. */
    suspend fun verify(params: Array<String>) {
        state.value = try {
            pendingHintRequired = MagnetAccess.verifyIap(params[0], params[1])
            VerifyState(null)
        } catch (e: ApiException) {
            if (e.code == -125) return
            VerifyState(VerifyError(e.message, null))
        } catch (e: Throwable) {
            VerifyState(VerifyError(e.message, null))
        }
    }
}
