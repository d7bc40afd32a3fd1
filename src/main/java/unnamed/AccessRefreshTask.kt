/*
 * Fetches the access status once and publishes it to the model's status holder, writing null on
 * any failure except the one API code that is skipped.
 */
package unnamed

import com.dratanix.MagnetAccess
import kotlinx.coroutines.CoroutineScope

class AccessRefreshTask(val state: AccessStatusModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val flow = state.status
        try {
            val result = MagnetAccess.fetchAccessStatus()
            flow.setValue(result)
        } catch(e: ApiException) {
            // Error code -125 leaves the current value untouched
            if(e.code != -125) {
                flow.setValue(null)
            }
        } catch (e: Throwable) {
            flow.setValue(null)
        }
    }
}
