/*
 * Holds the account screen's user info and plan state.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class AccountViewModel : ViewModel(), UserInfoModel {
    override val userInfo = MutableLiveData<UserInfo?>()
    override val loading = AtomicBoolean(false)
    override var isLoading = false
    val data: LiveData<UserInfo?> get() = userInfo
    val planState = MutableLiveData<Plan?>()

    fun load() {
        // The task gets this view model as its UserInfoModel and runs in viewModelScope, which is
        // cancelled when the view model is cleared.
        viewModelScope.launch { UserInfoRefreshTask(this@AccountViewModel)(this) }
    }
}
