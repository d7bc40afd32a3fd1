/*
 * Shows the Settings Privacy card. onCreateView inflates the layout without attaching it, since
 * the fragment manager adds the view. onViewCreated makes the Advanced row navigate to
 * AdvancedSettings.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dratanix.R

/** Settings "Privacy" card: Advanced settings. */
class PrivacySettingsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_settings_privacy_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A layout without this row gets no listener and raises no error.
        view.findViewById<View>(R.id.child_advanced)?.setOnClickListener {
            findNavController().navigate(R.id.action_navigation_settings_to_AdvancedSettings)
        }
    }
}
