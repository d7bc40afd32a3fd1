/*
 * Refreshes user info into the model's holder, and the model's loading flag lets only one refresh
 * run at a time.
 */
package unnamed

import android.util.Log
import com.dratanix.MagnetAccess
import kotlinx.coroutines.CoroutineScope

class UserInfoRefreshTask(val state: UserInfoModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val flow = state.userInfo
        // Skips the refresh while another one is still running
        if (!state.loading.compareAndSet(false, true))
            return
        try {
            // An empty UserInfo is published before the fetch, so if the skipped API code is
            // thrown, the holder keeps this blank value rather than the older info.
            flow.setValue(UserInfo())
            val info = MagnetAccess.fetchUserInfo()
            flow.setValue(info)
        }catch (e: ApiException) {
            if(e.code != -125) {
                Log.d("tunnel", "- uinfo err: ${e.code} ${e.message}")
                flow.setValue(null)
            }
        }catch (e: Throwable) {
            Log.d("tunnel", "coroutine err:${e}")
            flow.setValue(null)
        } finally {
            // The flag is cleared on every outcome, including failures, so later refreshes are not
            // blocked for good.
            state.loading.set(false)
        }
    }
}
