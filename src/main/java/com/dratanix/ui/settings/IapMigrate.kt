/*
 * Confirms a migration for the signed-in account. Accept reveals a progress view and hands the
 * view lifecycle owner and the button to MigrateViewModel.onAccept. Cancel navigates up, or
 * finishes the activity, and then logs out. When the view state is restored, the current user's
 * email is copied into emailInput, and the view observes migrateState and migrateError, showing
 * both on the email TextView. Both view models are scoped to the activity and shared with
 * IapMigrateDone.
 */
package com.dratanix.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation.findNavController
import com.dratanix.R
import unnamed.AuthViewModel
import unnamed.MigrateViewModel

class IapMigrate : Fragment() {

    val authViewModel: AuthViewModel by activityViewModels()
    val migrateViewModel: MigrateViewModel by activityViewModels()

    lateinit var toolbar: Toolbar
    /**
     * These are nullable, so a missing id turns each later use into a no-op instead of a crash.
     */
    var emailText: TextView? = null
    var migrateButton: CardView? = null
    var cancelButton: View? = null
    var migrateProgress: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_iap_migrate, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        with (toolbar) {
            setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
            setNavigationOnClickListener {
                val nav = findNavController(it)
                if (!nav.navigateUp()) {
                    // no destination in backstack after navigating up, kill activity
                    activity?.finish()
                }
            }
        }
        with(view) {
            emailText = findViewById(R.id.email)
            migrateButton = findViewById(R.id.btn_migrate)
            migrateButton?.setOnClickListener {
                // migrateProgress is only assigned further down, but that still happens inside
                // onViewCreated, before any click can arrive.
                migrateProgress?.visibility = View.VISIBLE
                // migrateButton cannot be null here, because this listener was set on that same
                // button.
                migrateViewModel.onAccept(viewLifecycleOwner, migrateButton!!)
            }
            cancelButton = findViewById(R.id.btn_cancel)
            cancelButton?.setOnClickListener {
                // The finally block makes logout run even if finding the NavController throws, and
                // also after the activity has been asked to finish.
                try {
                    val nav = findNavController(it)
                    if (!nav.navigateUp())
                        activity?.finish()
                } finally {
                    authViewModel.onLogout(it)
                }
            }
        }
        // The progress view is looked up inside the button card, not the layout root.
        migrateProgress = migrateButton?.findViewById(R.id.progress_bar_migrate)
        // The signed-in account, whose e-mail the purchase moves to.
        authViewModel.load()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // currentUser is read once, at this point, so later changes to it are not copied. With no
        // user, the email input is set to an empty string.
        val user = authViewModel.currentUser.value
        migrateViewModel.emailInput.value = if (user != null) user.email else ""
        // observe migration state
        migrateViewModel.run {
            migrateState.observe(viewLifecycleOwner) { state ->
                emailText?.text = state?.toString()
            }
            migrateError.observe(viewLifecycleOwner) { msg ->
                if (!msg.isNullOrEmpty()) emailText?.error = msg
            }
        }
    }
}
