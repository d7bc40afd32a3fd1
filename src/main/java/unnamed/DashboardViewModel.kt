/*
 * Exposes one fixed placeholder text for the dashboard screen.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DashboardViewModel : ViewModel() {
    val text: LiveData<String> = MutableLiveData("This is dashboard Fragment")
}
