package unnamed

import androidx.lifecycle.MutableLiveData

/** A view model that AccessRefreshTask keeps up to date. */
interface AccessStatusModel {
    val status: MutableLiveData<AccessStatus?>
}
