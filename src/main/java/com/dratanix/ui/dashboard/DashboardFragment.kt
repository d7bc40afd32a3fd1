/*
 * Shows the dashboard screen: it inflates one layout and mirrors DashboardViewModel's text
 * LiveData into its single TextView while the view exists.
 */
package com.dratanix.ui.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dratanix.R
import unnamed.DashboardViewModel

class DashboardFragment : Fragment() {
    lateinit var dashboardViewModel: DashboardViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Scoping the provider to this fragment's own store means the view model survives
        // configuration changes but is not shared with the activity.
        dashboardViewModel = ViewModelProvider(
            viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras
        )[DashboardViewModel::class.java]
        val root = inflater.inflate(R.layout.fragment_dashboard, container, false)
        val textView: TextView = root.findViewById(R.id.text_dashboard)
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the text
        // is never written into a detached TextView.
        dashboardViewModel.text.observe(viewLifecycleOwner) { textView.text = it }
        return root
    }
}
