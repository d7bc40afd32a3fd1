package unnamed

import android.view.View
import androidx.lifecycle.Observer

/** Shows the update row and its divider while an update is available. */
class UpdateRowToggle(private val row: View?, private val divider: View?, private val action: Int) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        val visibility = if (value) View.VISIBLE else View.GONE
        row?.visibility = visibility
        divider?.visibility = visibility
    }
}
