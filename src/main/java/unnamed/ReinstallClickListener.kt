/*
 * Opens the store page in a Custom Tab. If the panic screen holds a browser client that grants a
 * session, the tab uses it with browserCallback; otherwise the tab opens without a session.
 */
package unnamed

import android.net.Uri
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import com.dratanix.R
import com.dratanix.ui.popup.PanicFragment

/** The panic screen's reinstall card: the app's store page, in a Custom Tab. */
class ReinstallClickListener(private val fragment: PanicFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val context = fragment.context ?: return
        val page = Uri.parse(context.getString(R.string.store_page_url, context.packageName))
        val session = fragment.browserHelper?.newSession(fragment.browserCallback)
        val builder = if (session != null) CustomTabsIntent.Builder(session) else CustomTabsIntent.Builder()
        // Any failure to launch, such as no app handling the URL, is swallowed, so the tap then
        // does nothing.
        try {
            builder.build().launchUrl(context, page)
        } catch (e: Throwable) {
        }
    }
}
