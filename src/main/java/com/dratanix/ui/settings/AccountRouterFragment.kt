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
import unnamed.FragmentCallback
import unnamed.RouterNavigationClickListener

class AccountRouterFragment : Fragment() {
    lateinit var toolbar: Toolbar
    var spinnerStub: View? = null
    val viewModel by activityViewModels<AccountViewModel>()

    /**
     * This does nothing before onViewCreated or when the layout has no spinner_stub.
     */
    fun setSpinnerVisible(visible: Boolean) {
        spinnerStub?.visibility = if (visible) View.VISIBLE else View.GONE
    }
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings_account_router, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        // Set up toolbar
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
        toolbar.setNavigationOnClickListener(RouterNavigationClickListener(this, 2))

        spinnerStub = view.findViewById(R.id.spinner_stub)

        setSpinnerVisible(true)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        
        // The observer is registered before load() so that the loaded result reaches it.
        viewModel.data.observe(viewLifecycleOwner, FragmentCallback(this, 3))

        // The view model is activity-scoped, so an earlier visit's data may be stale (a sign-in or
        // logout since): every visit routes on a fresh load.
        viewModel.load()
    }
}
