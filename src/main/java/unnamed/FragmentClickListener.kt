/*
 * Opens split-tunnel settings: a click navigates from the settings destination to SplitTunnel
 * through the given fragment's NavController.
 */
package unnamed

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.dratanix.R

/** 17: the General card's split-tunnel row. */
class FragmentClickListener(private val fragment: Fragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        NavHostFragment.findNavController(fragment).navigate(R.id.action_navigation_settings_to_SplitTunnel)
    }
}
