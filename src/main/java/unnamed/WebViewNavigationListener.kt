package unnamed

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.dratanix.ui.popup.WebViewFragment

/** The web page's back arrow: back in the page's history, else out of the screen. */
class WebViewNavigationListener(private val fragment: WebViewFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val webView = fragment.webView
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
            return
        }
        val up = runCatching { NavHostFragment.findNavController(fragment).navigateUp() }.getOrDefault(false)
        if (!up) fragment.activity?.finish()
    }
}
