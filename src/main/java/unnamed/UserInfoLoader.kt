/*
 * Fetches user info into the model, with isLoading true during the call. Any Throwable is only
 * logged, and the finally block always clears isLoading and calls onLoadFinished.
 */
package unnamed

import android.util.Log

import com.dratanix.MagnetAccess

import kotlinx.coroutines.CoroutineScope

class UserInfoLoader(
    val model: UserInfoModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            model.isLoading = true
            val userInfo = MagnetAccess.fetchUserInfo()
            model.userInfo.setValue(userInfo)
        } catch (e: Throwable) {
            Log.d("magnet", "getUserInfo err:$e")
        } finally {
            model.isLoading = false
            model.onLoadFinished()
        }
    }
}
