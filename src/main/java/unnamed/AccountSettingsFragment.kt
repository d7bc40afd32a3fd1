/*
 * Shows the account card of the settings screen and sends each of its two rows, account and
 * invite, to its own destination in the navigation graph.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dratanix.R

/** Settings "Account" card: the account screens and Invite friends. */
class AccountSettingsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_settings_account_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // findViewById returns null when the layout has no such row; the safe call then leaves
        // that row without a listener instead of crashing.
        view.findViewById<View>(R.id.child_account)?.setOnClickListener {
            findNavController().navigate(R.id.action_navigation_settings_to_AccountRouter)
        }
        view.findViewById<View>(R.id.child_invite)?.setOnClickListener {
            findNavController().navigate(R.id.action_navigation_settings_to_InviteFriends)
        }
    }
}
