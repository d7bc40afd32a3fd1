/*
 * Runs one email code verification for EmailVerifyFragment. It bumps the view model's request
 * count and calls MagnetAccess.authWithEmail. On success it sets the activity result to OK, clears
 * the pending auth event and navigates to the account router. Failures become alerts chosen by
 * status code, and onRequestFinished runs on every exit, cancellation included.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.navigation.fragment.NavHostFragment

import com.dratanix.MagnetAccess
import com.dratanix.PopupActivity
import com.dratanix.R
import com.dratanix.ui.settings.EmailVerifyFragment
import kotlinx.coroutines.CancellationException

// Sends the entered code for verification and handles the outcome in the fragment.
class EmailVerifyCoroutine(private val fragment: EmailVerifyFragment, private val code: CharSequence) {
    suspend fun verify() {
        try {
            val attempts = fragment.verifyViewModel.requestCount
            val current = attempts.getValue()
            // A null count is treated as 0, so the first request stores 1.
            attempts.setValue((current ?: 0) + 1)
            val ret = MagnetAccess.authWithEmail(code.toString())
            Log.d("tunnel", "authWithEmail ret:$ret")
            fragment.activity?.setResult(Activity.RESULT_OK)
            fragment.authViewModel.pendingEvent.setValue(null)
            NavHostFragment.findNavController(fragment).navigate(R.id.action_EmailVerify_to_AccountRouter, null)
        } catch (e: ApiException) {
            handleApiError(e)
        } catch (e: Throwable) {
            Log.d("tunnel", "coroutine err:$e")
            // Cancellation is rethrown before any alert is built, so the coroutine still cancels
            // normally; the finally block still runs.
            if (e is CancellationException) throw e
            // -1 fills the code slot when the failure carries no server code.
            fragment.showAlert(fragment.getString(R.string.server_error, -1, e.message), VerifyAlertAction(fragment, 2))
        } finally {
            fragment.verifyViewModel.onRequestFinished()
        }
    }

    private fun handleApiError(e: ApiException) {
        when (e.code) {
            -125 -> return
            400,
            404 -> {
                val errorMsg = fragment.getString(R.string.otp_invalid)
                fragment.showAlert(errorMsg, VerifyAlertAction(fragment, 0))
            }
            429 -> {
                val errorMsg = fragment.getString(R.string.too_many_request)
                fragment.showAlert(errorMsg, VerifyAlertAction(fragment, 1))
            }
            // 426 opens PopupActivity with the update layout and the exception's details; any
            // failure to start it is swallowed, so the user sees no alert in that case.
            426 -> {
                val errorMsg = e.details
                try {
                    val intent = Intent(fragment.context, PopupActivity::class.java)
                    intent.putExtra("com.dratanix.extra.LAYOUT", R.layout.activity_update)
                    intent.putExtra("details", errorMsg)
                    fragment.startActivity(intent)
                } catch (ignored: Throwable) {
                }
            }
            else -> {
                val errorMsg = fragment.getString(R.string.server_error, e.code, e.message)
                fragment.showAlert(errorMsg, VerifyAlertAction(fragment, 2))
            }
        }
    }
}
