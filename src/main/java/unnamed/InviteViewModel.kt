/*
 * Fetches the invite text on the caller's coroutine. It publishes progress and the result as
 * LiveData and reports the outcome once through the callback.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dratanix.MagnetAccess

class InviteViewModel : ViewModel() {
    val message = MutableLiveData<InviteMessage?>()
    val progress = MutableLiveData<Boolean>()

    /** Fetches the backend's invite text; a null text stands for the default message. */
    suspend fun fetchInviteMessage(context: Context, callback: (InviteMessage?, Throwable?) -> Unit) {
        progress.value = true
        try {
            val invite = InviteMessage(MagnetAccess.fetchInviteMessage())
            message.value = invite
            callback(invite, null)
        } catch (e: Throwable) {
            // On failure, message keeps its previous value and the callback gets only the error.
            callback(null, e)
        } finally {
            // Runs on success and failure alike, so progress returns to false after an error too.
            progress.value = false
        }
    }
}
