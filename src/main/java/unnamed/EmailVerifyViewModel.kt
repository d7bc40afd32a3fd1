/*
 * Holds e-mail verification state as LiveData; `sending` is derived and is true while the count of
 * requests in flight is above zero.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

class EmailVerifyViewModel : ViewModel() {
    val emailInput = MutableLiveData<String>()
    val email: LiveData<String> get() = emailInput
    /** Length of the mailed code. */
    val pinDigits = MutableLiveData(6)
    val inboxTipText: LiveData<Int> get() = pinDigits
    /** Verifications on their way. */
    val requestCount = MutableLiveData(0)
    val sending: LiveData<Boolean> = requestCount.map { it > 0 }

    fun onRequestFinished() {
        // Marks one request as done without going below zero: 2 gives 1, 0 stays 0, and an unset
        // count gives 0.
        requestCount.value = maxOf(0, (requestCount.value ?: 1) - 1)
    }
}
