package unnamed

import android.webkit.WebChromeClient
import android.webkit.WebView
import com.dratanix.ui.popup.WebViewFragment

/** Shows the page's title in the screen's toolbar. */
class FragmentWebChromeClient(private val fragment: WebViewFragment) : WebChromeClient() {
    override fun onReceivedTitle(view: WebView?, title: String?) {
        fragment.toolbar.title = title
    }
}
