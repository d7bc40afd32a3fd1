package unnamed

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicBoolean

/** A view model that UserInfoRefreshTask or UserInfoLoader fills. */
interface UserInfoModel {
    val userInfo: MutableLiveData<UserInfo?>
    val loading: AtomicBoolean
    var isLoading: Boolean

    fun onLoadFinished() {}
}
