/*
 * Runs the update prompt's buttons: action 0 first tries to open this package's store page, and
 * every action then finishes the activity.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import com.dratanix.R

/** The update prompt's buttons: 0 opens the app's store page, 1 closes the prompt. */
class UpdateClickListener(private val fragment: Fragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = fragment.activity ?: return
        if (action == 0) {
            // A failure to open the page is swallowed so that the prompt still closes.
            try {
                val page = activity.getString(R.string.store_page_url, activity.packageName)
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(page)))
            } catch (e: Throwable) {
            }
        }
        activity.finish()
    }
}
