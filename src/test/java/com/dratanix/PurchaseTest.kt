/*
 * Follows a purchase from the plan list through the checkout tab to verification in
 * MagnetActivity, and also covers redeem codes and unknown links. checkout() opens the purchase
 * popup, taps the first plan, answers the started tab with RESULT_CANCELED, and returns the tab's
 * address, whose order parameter the later links carry. link() builds a view intent aimed straight
 * at MagnetActivity, and heading reads its title.
 */
package com.dratanix

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.SettingsViewModel

class PurchaseTest : AppTest() {
    /** Opens the purchase popup and taps the first plan; returns the checkout address. */
    private fun checkout(): Uri {
        val popup = start<PopupActivity>(
            Intent(app, PopupActivity::class.java).putExtra("com.dratanix.extra.LAYOUT", R.layout.activity_iap)
        )
        val list = popup.findViewById<RecyclerView>(R.id.listView)
        assertEquals(2, list.adapter!!.itemCount)
        val row = list.row(0)
        assertEquals("4", row.findViewById<TextView>(R.id.sku_price).text)
        assertEquals("1 month", row.findViewById<TextView>(R.id.sku_amount).text.toString())
        // The tap shows a spinner that stays until the tab's result comes back. Cancelling the tab
        // hides it again.
        row.performClick()
        val spinner = popup.findViewById<View>(R.id.spinner_stub)
        assertEquals(View.VISIBLE, spinner.visibility)
        val tab = shadowOf(popup).nextStartedActivityForResult
        shadowOf(popup).receiveResult(tab.intent, Activity.RESULT_CANCELED, null)
        assertEquals(View.GONE, spinner.visibility)
        return tab.intent.data!!
    }

    private fun link(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri), app, MagnetActivity::class.java)

    private val Activity.heading get() = findViewById<TextView>(R.id.title).text.toString()

    @Test
    fun thePopupListsThePlansAndATapOpensTheCheckoutTab() {
        val page = checkout()
        assertEquals("checkout.dratanix.invalid", page.host)
        assertEquals("premium_1m", page.getQueryParameter("sku"))
    }

    @Test
    fun anUnpaidOrderIsRefusedAndAPaidOneMakesTheAccountPremium() {
        val order = checkout().getQueryParameter("order")!!
        // A latency of 200 ms keeps verification in flight long enough to see the pending heading
        // before the test waits for the failure.
        Backend.latencyMillis = 200
        val unpaid = start<MagnetActivity>(link("tengam://iap?order=$order"))
        assertEquals("Verifying your purchase", unpaid.heading)
        waitFor { unpaid.heading == "Verification failed" }
        assertEquals("payment not found", unpaid.findViewById<TextView>(R.id.desc).text.toString())
        Backend.latencyMillis = 0

        // This activity is built directly and added to started, like the activities that start()
        // opens.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { started += it }
        // The view model is scoped to this MainActivity, so the same instance is read before
        // payment and after the paid link returns.
        val settings = ViewModelProvider(main.get())[SettingsViewModel::class.java]
        idle()
        assertEquals(false, settings.accountState.value!!.premium)
        Billing.markPaid(order)
        // Only after Billing.markPaid does a link with the same order verify. Both link schemes
        // used here reach the same handler.
        val paid = start<MagnetActivity>(link("mvpn://iap?order=$order"))
        waitFor { paid.heading == "Purchase verified" }
        paid.click(R.id.btn_done)
        // Done starts an intent tagged with referrer "iap" and finishes the activity. The test
        // delivers that intent to MainActivity with newIntent, then waits for the premium flag.
        val back = shadowOf(paid).nextStartedActivity
        assertEquals("iap", back.getStringExtra("referrer"))
        assertTrue(paid.isFinishing)
        main.newIntent(back)
        waitFor { settings.accountState.value!!.premium }
    }

    @Test
    fun aRedeemCodeIsRefusedUnlessTheBackendHoldsIt() {
        // A code the backend does not hold is refused with no waiting. Adding it to redeemCodes
        // makes the same kind of link succeed, and Done then tags its intent "redeem".
        val unknown = start<MagnetActivity>(link("mvpn://redeem?code=NOPE"))
        assertEquals("Code not redeemed", unknown.heading)
        Backend.redeemCodes += "GIFT-1"
        val known = start<MagnetActivity>(link("tengam://redeem?code=GIFT-1"))
        assertEquals("Code redeemed", known.heading)
        known.click(R.id.btn_done)
        assertEquals("redeem", shadowOf(known).nextStartedActivity.getStringExtra("referrer"))
    }

    @Test
    fun anUnknownLinkReopensMainActivity() {
        // A link host that no screen handles sends the user to MainActivity, tagged "scheme", and
        // the link activity finishes.
        val link = start<MagnetActivity>(link("tengam://elsewhere"))
        val main = shadowOf(link).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("scheme", main.getStringExtra("referrer"))
        assertTrue(link.isFinishing)
    }
}
