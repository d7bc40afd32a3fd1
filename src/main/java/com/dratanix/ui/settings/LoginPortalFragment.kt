/*
 * Runs the sign-in screen, which offers three routes: a one-time code sent by email, Google
 * sign-in through Credential Manager, and Apple sign-in. The email route checks the address and
 * calls loginViewModel.getOtp. Its result comes back as an AuthEvent on pendingEvent, which the
 * observer clears and then acts on. The Google route awaits requestGoogleCredential and passes the
 * response to signInWithCredential, which signs in and moves to the account router. Loading flags
 * and the typed email live in the activity-scoped settingsViewModel, and the observers below turn
 * those flags into button and spinner visibility.
 */
package com.dratanix.ui.settings

import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.widget.addTextChangedListener
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialResponse
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.dratanix.MagnetAccess
import com.dratanix.R
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import kotlinx.coroutines.launch
import unnamed.ApiException
import unnamed.AuthEvent
import unnamed.AuthViewModel
import unnamed.EmailVerifyViewModel
import unnamed.SettingsViewModel
import unnamed.Toasts

class LoginPortalFragment : Fragment() {
    private lateinit var toolbar: Toolbar
    /**
     * These view references stay null until onViewCreated looks them up, so every use goes through
     * a safe call.
     */
    private var emailField: EditText? = null
    private var nextButton: CardView? = null
    private var otpProgressBar: ProgressBar? = null
    private var googleProgressBar: ProgressBar? = null
    private var appleProgressBar: ProgressBar? = null

    /**
     * loginViewModel belongs to this fragment alone. The other two view models are shared across
     * the activity, so the EmailVerify screen reads the same emailInput and pinDigits that are
     * written here.
     */
    private val loginViewModel: AuthViewModel by viewModels()
    private val settingsViewModel: SettingsViewModel by activityViewModels()
    private val verifyViewModel: EmailVerifyViewModel by activityViewModels()
    /**
     * Only a CustomCredential whose type matches TYPE_GOOGLE_ID_TOKEN_CREDENTIAL signs in. Any
     * other credential is only logged, with no toast, and the caller then stops the Google
     * spinner.
     */
    private suspend fun signInWithCredential(credentialResponse: GetCredentialResponse) {
        val credential = credentialResponse.credential
        if (credential is CustomCredential) {
            if (credential.type == TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                try {
                    val googleIdTokenCredential =
                        GoogleIdTokenCredential.createFrom(credential.data)
                    val result = MagnetAccess.signInWithGoogle(googleIdTokenCredential.idToken)
                    Log.d("magnet", "+ signInWithGoogle: $result")
                    activity?.setResult(AppCompatActivity.RESULT_OK)
                    // The pending event is cleared before navigating, so the observer does not
                    // replay an old event when this screen's view is created again.
                    loginViewModel.pendingEvent.value = null
                    findNavController().navigate(
                        R.id.action_LoginPortal_to_AccountRouter,
                        null
                    )
                } catch (e: GoogleIdTokenParsingException) {
                    showToast(e.toString())
                }
                catch (e: ApiException) {
                    // The server_error string is formatted with the API error code and message.
                    // Errors that are not ApiException use -1 as the code.
                    showToast(getString(R.string.server_error, e.code, e.message))
                }
                catch (e: Throwable) {
                    Log.d("magnet", "coroutine err:$e")
                    showToast(getString(R.string.server_error, -1, e.message))
                }
            } else {
                Log.d("magnet", "unknown credential type")
            }
        } else {
            Log.d("magnet", "unknown credential type")
        }
    }

    /**
     * This ignores any exception thrown while showing the toast. If the fragment has no context,
     * nothing is shown.
     */
    private fun showToast(message: String?) {
        try {
            context?.let { Toasts.show(it, message) }
        } catch (_: Throwable) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
// Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings_login_portal, container, false)
    }

    /**
     * The bundle is filled after super saves its state. The email is stored under KEY_EMAIL so
     * that the end of onViewCreated can put it back.
     */
    override fun onSaveInstanceState(outState: Bundle) = super.onSaveInstanceState(outState).also {
        outState.putString(KEY_EMAIL, settingsViewModel.email.value)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
        toolbar.setNavigationOnClickListener { findNavController().navigateUp() }

        otpProgressBar = view.findViewById(R.id.progress_bar_otp)
        nextButton = view.findViewById(R.id.next)
        nextButton?.setOnClickListener {
            val email = emailField?.text.toString().trim()
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                // The next button stays hidden until an OtpSent or Failed event sets otpLoading
                // back to false.
                settingsViewModel.otpLoading.value = true
                loginViewModel.getOtp(email)
            } else {
                Toasts.show(
                    view.context,
                    if (email.isEmpty()) getString(R.string.email_required_otp) else
                        getString(R.string.email_invalid_format)
                )
            }
        }
        googleProgressBar = view.findViewById(R.id.progress_bar_gsi)
        view.findViewById<CardView>(R.id.sign_in_with_google)?.setOnClickListener {
            settingsViewModel.googleLoading.value = true
            // The catch below sees failures from requestGoogleCredential. signInWithCredential
            // handles its own errors for the Google case, and the spinner stops once it returns.
            lifecycleScope.launch {
                try {
                    signInWithCredential(loginViewModel.requestGoogleCredential(requireActivity()))
                    settingsViewModel.googleLoading.value = false
                } catch (e: Throwable) {
                    settingsViewModel.googleLoading.value = false
                    showToast(getString(R.string.google_signin_unavailable))
                }
            }
        }
        appleProgressBar = view.findViewById(R.id.progress_bar_asi)
        view.findViewById<CardView>(R.id.sign_in_with_apple)?.setOnClickListener {
            settingsViewModel.appleLoading.value = true
            // On this screen, appleLoading is cleared only by an AppleUnavailable event.
            loginViewModel.startSignInWithApple()
        }

        emailField = view.findViewById(R.id.email)
        emailField?.apply {
            // restore
            settingsViewModel.email.value.let {
                setText(it ?: "")
            }

            addTextChangedListener {
                settingsViewModel.email.value = it.toString()
            }

            // The keyboard's Done action runs the same check and code request as tapping the next
            // button.
            setOnEditorActionListener { _, actionId, _ ->
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        nextButton?.performClick()
                        true
                    }

                    else -> false
                }
            }
        }

        // The next button and the code spinner take turns: while a code is being requested, the
        // button is gone and the spinner shows.
        settingsViewModel.otpLoading.observe(viewLifecycleOwner) {
            if (it) {
                nextButton?.visibility = View.GONE
                otpProgressBar?.visibility = View.VISIBLE
            } else {
                nextButton?.visibility = View.VISIBLE
                otpProgressBar?.visibility = View.GONE
            }
        }
        settingsViewModel.googleLoading.observe(viewLifecycleOwner) {
            if (it) {
                googleProgressBar?.visibility = View.VISIBLE
            } else {
                googleProgressBar?.visibility = View.GONE
            }
        }
        settingsViewModel.appleLoading.observe(viewLifecycleOwner) {
            if (it) {
                appleProgressBar?.visibility = View.VISIBLE
            } else {
                appleProgressBar?.visibility = View.GONE
            }
        }

        // A mailed code opens EmailVerify; a failed step stops its spinner with a message.
        loginViewModel.pendingEvent.observe(viewLifecycleOwner) { event ->
            if (event == null) return@observe
            // The event is cleared before it is handled, so each event is acted on once, even if
            // the observer attaches again.
            loginViewModel.pendingEvent.value = null
            when (event) {
                is AuthEvent.OtpSent -> {
                    settingsViewModel.otpLoading.value = false
                    // The email and digit count are handed to the shared verify view model before
                    // navigating, so EmailVerify finds them already set.
                    verifyViewModel.emailInput.value = event.email
                    verifyViewModel.pinDigits.value = event.digits
                    findNavController().navigate(R.id.action_LoginPortal_to_EmailVerify)
                }
                is AuthEvent.Failed -> {
                    settingsViewModel.otpLoading.value = false
                    showToast(event.message)
                }
                AuthEvent.AppleUnavailable -> {
                    settingsViewModel.appleLoading.value = false
                    showToast(getString(R.string.apple_signin_unavailable))
                }
            }
        }

        // The saved bundle is applied last, so it overrides the value filled in from the view
        // model. Because setText fires the text listener, settingsViewModel.email also ends up
        // with the restored value.
        if (savedInstanceState != null) {
// restore
            emailField?.setText(savedInstanceState.getString(KEY_EMAIL))
        }
    }

    companion object {
        private const val KEY_EMAIL = "email"
        /**
         * This value is compared with credential.type in signInWithCredential.
         */
        private const val TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
    }
}
