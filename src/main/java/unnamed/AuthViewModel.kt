/*
 * Drives the login and account screens: e-mail one-time codes, Google credential requests,
 * starting Apple sign-in, loading user info and logout. Outcomes the login screen must act on go
 * out through pendingEvent as AuthEvent values, while userInfo holds the current user that
 * UserInfoLoader fills.
 */
package unnamed

import android.app.Activity
import android.view.View
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.Navigation
import com.dratanix.AppleSignIn
import com.dratanix.MagnetAccess
import com.dratanix.R
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class AuthViewModel : ViewModel(), UserInfoModel {
    val pendingEvent = MutableLiveData<AuthEvent?>()
    override val userInfo = MutableLiveData<UserInfo?>()
    override val loading = AtomicBoolean(false)
    override var isLoading = false
    val currentUser: LiveData<UserInfo?> get() = userInfo

    /** Asks the backend to mail a one-time code. */
    fun getOtp(email: String) {
        viewModelScope.launch {
            pendingEvent.value = try {
                AuthEvent.OtpSent(email, MagnetAccess.requestEmailOtp(email))
            } catch (e: ApiException) {
                // -125 means the core dropped the request, because its deadline passed or the
                // coroutine was cancelled, so no event is posted and the screen stays as it was.
                if (e.code == -125) return@launch
                AuthEvent.Failed(e.message)
            }
        }
    }

    /** A Google ID token from the device's credential provider; throws when there is none. */
    suspend fun requestGoogleCredential(activity: Activity): GetCredentialResponse {
        val option = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(activity.getString(R.string.google_server_client_id))
            .build()
        return CredentialManager.create(activity).getCredential(activity, GetCredentialRequest(listOf(option)))
    }

    fun startSignInWithApple() {
        // AppleSignIn.start() returning false is turned into an event, so the screen can say Apple
        // sign-in is not available.
        if (!AppleSignIn.start()) pendingEvent.value = AuthEvent.AppleUnavailable
    }

    fun load() {
        viewModelScope.launch { UserInfoLoader(this@AuthViewModel)(this) }
    }

    /** Signs out and returns to the settings tab. */
    fun onLogout(view: View) {
        viewModelScope.launch {
            // Any logout failure is swallowed, so the local user is cleared either way.
            try {
                MagnetAccess.logout()
            } catch (e: Throwable) {
            }
            userInfo.value = null
        }
        // Runs right after launching the coroutine, so the screen returns to settings without
        // waiting for logout to finish.
        Navigation.findNavController(view).popBackStack(R.id.navigation_settings, false)
    }
}
