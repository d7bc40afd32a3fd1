/*
 * Verifies an email address by PIN: it shows the address and inbox tips and collects the code in a
 * PinEditView. Both a completed PIN and the send button start EmailVerifyCoroutine with this
 * fragment and the PIN text, launched in the view's lifecycle scope so the job is cancelled when
 * the view is destroyed. Both view models are scoped to the activity and shared with its other
 * screens. The PIN length, the typed PIN and the email are saved in the bundle and written back
 * into the view model and the PIN view when the view is recreated.
 */
package com.dratanix.ui.settings

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation.findNavController
import com.dratanix.R
import kotlinx.coroutines.launch
import lib.ui.PinEditView
import unnamed.AuthViewModel
import unnamed.EmailVerifyCoroutine
import unnamed.EmailVerifyViewModel

class EmailVerifyFragment : Fragment() {

    /**
     * Scoped to the activity, so every fragment of that activity gets the same instance.
     */
    val authViewModel: AuthViewModel by activityViewModels()
    val verifyViewModel: EmailVerifyViewModel by activityViewModels()

    lateinit var toolbar: Toolbar
    lateinit var inboxTips: TextView
    lateinit var emailText: TextView
    lateinit var pinEdit: PinEditView

    /**
     * Shows msg and runs proceed after the dialog is dismissed, however that happens. If
     * requireContext throws because the fragment is detached, the catch swallows it and proceed
     * never runs.
     */
    fun showAlert(msg: String, proceed: ()->Unit) {
        try {
            val builder = AlertDialog.Builder(
                requireContext(),
                R.style.ThemeOverlay_DrataNix_AlertDialog
            )
            builder.setMessage(msg)
            builder.setPositiveButton(R.string.ok) { _, _ -> }
            builder.setOnDismissListener(DialogInterface.OnDismissListener { proceed() })
            builder.create().show()
        } catch (ex: Throwable) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(
        R.layout.fragment_settings_login_email_verify,
        container, false)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // pinEdit is lateinit, so this relies on onViewCreated having run.
        outState.putInt("pin-digits", pinEdit.digits)
        outState.putCharSequence("pin-value", pinEdit.text)
        // email.value may be null. putString stores it as null, and the restore below turns a null
        // back into "".
        outState.putString("email", verifyViewModel.email.value)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        with (toolbar) {
            setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
            setNavigationOnClickListener {
                val nav = findNavController(it)
                if (!nav.navigateUp())
                    activity?.finish()
            }
        }
        with(view) {
            inboxTips = findViewById(R.id.inbox_tips)
            emailText = findViewById(R.id.email)
            pinEdit = findViewById(R.id.pin_view)
            // Completing the pin submits it.
            pinEdit.setOnCommit { code ->
                viewLifecycleOwner.lifecycleScope.launch {
                    EmailVerifyCoroutine(this@EmailVerifyFragment, code as CharSequence).verify()
                }
            }
            // These observers are tied to the view lifecycle and are removed when the view is
            // destroyed.
            verifyViewModel.run {
                inboxTipText.observe(viewLifecycleOwner) {
                    // The tip text is passed as the format argument of the inbox_tips string.
                    inboxTips.text = getString(R.string.inbox_tips, it)
                }
                email.observe(viewLifecycleOwner) {
                    emailText.text = it
                }
            }
            // Only on recreation. The saved email goes into emailInput, not into the displayed
            // email, and pinDigits falls back to 6 when the key is missing.
            if (savedInstanceState != null) {
                with (verifyViewModel) {
                    emailInput.value = savedInstanceState.getString("email") ?: ""
                    pinDigits.value = savedInstanceState.getInt("pin-digits", 6)
                }
                val pinText = savedInstanceState.getCharSequence("pin-value")
                // A missing saved PIN restores as an empty field.
                pinEdit.setText(pinText ?: "")
            }
            // send button
            findViewById<View>(R.id.send).run {
                setOnClickListener {
                    viewLifecycleOwner.lifecycleScope.launch {
                        // Sends whatever is in the PIN view at click time, which may be fewer
                        // digits than a full PIN. It uses the same verification path as a commit.
                        EmailVerifyCoroutine(this@EmailVerifyFragment, pinEdit.text).verify()
                    }
                }
                val icon = findViewById<View>(R.id.icon)
                val progress = findViewById<View>(R.id.progress_bar_submit)
                // Same swap as the commit path: while sending, the progress bar replaces the icon,
                // and a null value counts as not sending.
                verifyViewModel.sending.observe(viewLifecycleOwner) { sending ->
                    icon.visibility = if (sending == true) View.INVISIBLE else View.VISIBLE
                    progress.visibility = if (sending == true) View.VISIBLE else View.INVISIBLE
                }
            }
        }
    }
}
