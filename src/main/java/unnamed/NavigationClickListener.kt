package unnamed

import android.view.View
import androidx.fragment.app.Fragment

/** A toolbar's back arrow, as RouterNavigationClickListener. */
class NavigationClickListener(private val fragment: Fragment, private val action: Int) :
    View.OnClickListener by RouterNavigationClickListener(fragment, action)
