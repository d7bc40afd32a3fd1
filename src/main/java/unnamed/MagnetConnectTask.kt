package unnamed

import com.dratanix.MagnetAccess
import kotlinx.coroutines.CoroutineScope

/** Refreshes the account's plan; -125 keeps the current value, any other failure clears it. */
class MagnetConnectTask(val model: AccountViewModel, unused: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            model.planState.value = MagnetAccess.fetchPlan()
        } catch (e: ApiException) {
            if (e.code != -125) model.planState.value = null
        } catch (e: Throwable) {
            model.planState.value = null
        }
    }
}
