/*
 * Last screen of the migration: it shows the current migrateState as text and logs out when Done
 * is pressed. Because its view models are scoped to the activity, it sees the same migration state
 * that IapMigrate produced.
 */
package com.dratanix.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.dratanix.R
import unnamed.AuthViewModel
import unnamed.MigrateViewModel

class IapMigrateDone : Fragment() {

    val authViewModel: AuthViewModel by activityViewModels()
    val migrateViewModel: MigrateViewModel by activityViewModels()

    var emailText: TextView? = null
    var doneButton: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_iap_migrate_done, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emailText = view.findViewById(R.id.email)
        doneButton = view.findViewById(R.id.btn_done)
        doneButton?.setOnClickListener {
            // This screen does no navigation itself; what happens after Done depends on onLogout.
            authViewModel.onLogout(it)
        }
        authViewModel.load()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // onViewStateRestored runs for each new view after onViewCreated, so every recreated view
        // gets its own observer tied to the view lifecycle.
        migrateViewModel.migrateState.observe(viewLifecycleOwner) { state ->
            emailText?.text = state?.toString()
        }
    }
}
