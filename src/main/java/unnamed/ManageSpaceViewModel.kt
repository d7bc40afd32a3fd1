/*
 * Holds the cache item list: writers set cacheItemsMutable, and observers read the same object
 * through the read-only cacheItems.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ManageSpaceViewModel : ViewModel() {
    val cacheItemsMutable = MutableLiveData<List<CacheItem>>()
    val cacheItems: LiveData<List<CacheItem>> = cacheItemsMutable
}
