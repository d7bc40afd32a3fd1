package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy

import com.dratanix.R

class SettingsHelpFragment : Fragment() {
    @JvmField val viewModel = ViewModelLazy(
        HelpViewModel::class,
        { this.viewModelStore },
        { this.defaultViewModelProviderFactory },
        { this.defaultViewModelCreationExtras },
    )
    /**
     * Registered during construction, since an activity result launcher has to be registered
     * before the fragment is created.
     */
    @JvmField val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val fragmentSettingsHelpCard = inflater.inflate(R.layout.fragment_settings_help_card, container, false)
        return fragmentSettingsHelpCard
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rows are looked up nullably so a layout without one of them simply skips it.
        val helpChild = view.findViewById<View>(R.id.child_help)
        helpChild?.setOnClickListener(HelpClickListener(this, 0))
        val divider = view.findViewById<View>(R.id.divider_share)
        val shareChild = view.findViewById<View>(R.id.child_share)
        // UI mode type 4 is a television, where sharing is hidden
        val mode = (resources.getConfiguration().uiMode and 15) == 4
        if (mode) {
            if (divider != null) {
                // 8 is View.GONE and 0 is View.VISIBLE.
                divider.setVisibility(8)
            }
            if (shareChild != null) {
                shareChild.setVisibility(8)
            }
        } else {
            if (divider != null) {
                divider.setVisibility(0)
            }
            if (shareChild != null) {
                shareChild.setVisibility(0)
                shareChild.setOnClickListener(HelpClickListener(this, 1))
            }
        }
        // The update row and its divider start hidden; both views are handed to UpdateRowToggle,
        // which isServiceRunning drives.
        val divider2 = view.findViewById<View>(R.id.divider_update)
        if (divider2 != null) {
            divider2.setVisibility(8)
        }
        val updateChild = view.findViewById<View>(R.id.child_update)
        if (updateChild != null) {
            updateChild.setOnClickListener(HelpClickListener(this, 2))
            updateChild.setVisibility(8)
        }
        (viewModel.value as HelpViewModel).isServiceRunning.observe(
            getViewLifecycleOwner(),
            UpdateRowToggle(updateChild, divider2, 3)
        )
    }
}
