/*
 * Help screen with links to the contact form and the privacy screen, which it opens through the
 * generated HelpCenterDirections actions, and a version label. The back arrow navigates up, and if
 * there is no destination to go back to it falls back to the activity's back press.
 */
package com.dratanix.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation.findNavController
import com.dratanix.R
import androidx.activity.result.contract.ActivityResultContracts

class HelpCenter : Fragment() {
    lateinit var toolbar: Toolbar

    init {
        // Registers at construction because the Activity Result API requires registration before
        // the fragment is created. The result handler is empty.
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }
    }

    override
    fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_settings_help, container, false)

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        with(this) {
            toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
            toolbar.setNavigationOnClickListener {
                // If navigateUp returns false, the activity's back press runs. The let { true }
                // only keeps the expression Boolean, and the listener discards the result.
                findNavController(it).navigateUp()
                    || requireActivity().onBackPressed().let { true }
            }
            // The safe calls skip these views if a layout has no such id, instead of crashing.
            view.findViewById<View>(R.id.contact_us)?.setOnClickListener {
                val action = HelpCenterDirections.launchContactUs()
                findNavController(it).navigate(action)
            }
            view.findViewById<View>(R.id.privacy)?.setOnClickListener {
                val action = HelpCenterDirections.launchPrivacy()
                findNavController(it).navigate(action)
            }
// set the version
            view.findViewById<TextView>(R.id.version)?.text = "1.25.0"
        }
    }
}
