/*
 * Shows the account-details screen. Once the view exists it wires a back arrow on the toolbar and
 * shows the spinner. After view state is restored, it observes the activity-scoped
 * AccountViewModel's data, so this screen shares that data with other fragments of the same
 * activity. Nothing here calls load, so what the screen shows comes from whatever that shared
 * model already holds or later posts.
 */
package com.dratanix.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.dratanix.R
import unnamed.AccountViewModel
import unnamed.NavigationClickListener
import androidx.activity.result.contract.ActivityResultContracts
import unnamed.ResultHandler

class AccountDetails : Fragment() {
    lateinit var toolbar: Toolbar
    var spinnerStub: View? = null

    /**
     * Registering as a property initializer runs during construction; the Activity Result API
     * needs registration before the fragment is STARTED, so moving this into a click handler would
     * throw.
     */
    val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ResultHandler(this, 1),
    )

    val viewModel by activityViewModels<AccountViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings_account_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up toolbar
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
        toolbar.setNavigationOnClickListener(NavigationClickListener(this, 0))

        spinnerStub = view.findViewById(R.id.spinner_stub)

        spinnerStub?.visibility = View.VISIBLE
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        
        // Bound to viewLifecycleOwner, so the observer is dropped when the view is destroyed and a
        // returning view adds a fresh one instead of stacking duplicates.
        viewModel.data.observe(viewLifecycleOwner, ResultHandler(this, 0))
    }
}
