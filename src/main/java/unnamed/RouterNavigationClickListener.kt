package unnamed

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

/** A toolbar's back arrow: up in the navigation graph, or out of the activity at its root. */
class RouterNavigationClickListener(private val fragment: Fragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!NavHostFragment.findNavController(fragment).navigateUp()) fragment.activity?.finish()
    }
}
