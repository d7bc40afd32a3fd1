/*
 * Inflates the settings help card and attaches click handling to its help, share and update rows,
 * each through HelpClickListener with its own index (0, 1 and 2). On a television the share row
 * and its divider are hidden and get no listener. The update row and its divider start hidden and
 * are then driven by an UpdateRowToggle that observes the view model's isServiceRunning. The view
 * model is created lazily, on the first read in onViewCreated.
 */
package unnamed

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy

import com.dratanix.R

class SettingsHelpFragment : Fragment() {
    /**
     * The lambdas run on the first read of value, in onViewCreated, when the fragment's store and
     * factory are in place.
     */
    @JvmField val viewModel = ViewModelLazy(
        HelpViewModel::class,
        { this.viewModelStore },
        { this.defaultViewModelProviderFactory },
        { this.defaultViewModelCreationExtras },
    )
    /**
     * Created in a field initializer because the activity result API needs registration before the
     * fragment is created; the result callback does nothing.
     */
    @JvmField val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_settings_help_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // findViewById returns null when the layout has no such id, so every row and divider below
        // is null-checked before use.
        val helpChild = view.findViewById<View>(R.id.child_help)
        helpChild?.setOnClickListener(HelpClickListener(this, 0))
        val divider = view.findViewById<View>(R.id.divider_share)
        val shareChild = view.findViewById<View>(R.id.child_share)
        // Sharing is hidden on a television.
        val isTv = (resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
        if (isTv) {
            if (divider != null) {
                divider.setVisibility(View.GONE)
            }
            if (shareChild != null) {
                shareChild.setVisibility(View.GONE)
            }
        } else {
            if (divider != null) {
                divider.setVisibility(View.VISIBLE)
            }
            if (shareChild != null) {
                shareChild.setVisibility(View.VISIBLE)
                // The share row gets its listener only in this branch, so on a television it stays
                // hidden and takes no clicks.
                shareChild.setOnClickListener(HelpClickListener(this, 1))
            }
        }
        // The update row and divider start GONE; the row's listener is set anyway, ready for when
        // the observer shows it.
        val updateDivider = view.findViewById<View>(R.id.divider_update)
        if (updateDivider != null) {
            updateDivider.setVisibility(View.GONE)
        }
        val updateChild = view.findViewById<View>(R.id.child_update)
        if (updateChild != null) {
            updateChild.setOnClickListener(HelpClickListener(this, 2))
            updateChild.setVisibility(View.GONE)
        }
        // Tied to viewLifecycleOwner, so the observer ends with this view and a new one is added
        // on the next onViewCreated; either view passed in may be null.
        viewModel.value.isServiceRunning.observe(
            viewLifecycleOwner,
            UpdateRowToggle(updateChild, updateDivider, 3)
        )
    }
}
