package unnamed

import android.content.ComponentName
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import com.dratanix.ui.popup.PanicFragment

/** Warms up the browser and hands its client to the panic screen. */
class PanicServiceConnection(private val fragment: PanicFragment) : CustomTabsServiceConnection() {
    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        client.warmup(0)
        fragment.browserHelper = client
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        fragment.browserHelper = null
    }
}
