/*
 * Drives the help centre, contact form, privacy page, share sheet and update row from the screen
 * that settings() returns, and checks what each shows and what reaches the fake backend.
 * helpCenter() taps the help row and runs idle() before handing the activity back, so the help
 * screen's views can be looked up. Backend events are strings such as
 * "feedback:<topic>,<message>", and the tests match them by prefix.
 */
package com.dratanix

import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class HelpTest : AppTest() {
    private fun helpCenter(): MainActivity = settings().also {
        it.click(R.id.child_help)
        idle()
    }

    @Test
    fun theHelpCentreShowsTheVersion() {
        assertEquals(BuildConfig.VERSION_NAME, helpCenter().findViewById<TextView>(R.id.version).text)
    }

    @Test
    fun contactUsSendsTopicAndMessageOrRefusesThem() {
        val main = helpCenter()
        main.click(R.id.contact_us)
        idle()
        val message = main.findViewById<EditText>(R.id.message)
        message.setText("The app crashes")
        main.click(R.id.submit)
        assertEquals("Please select a topic", ShadowToast.getTextOfLatestToast())
        // Spinner index 2 is the topic that later appears as "Feature request" in the backend
        // event. A message of two spaces is still refused, so whitespace-only text counts as
        // empty.
        main.findViewById<Spinner>(R.id.option).setSelection(2)
        message.setText("  ")
        main.click(R.id.submit)
        assertEquals("Please write a message", ShadowToast.getTextOfLatestToast())
        // Neither refused submit may have sent anything to the backend.
        assertTrue(Backend.events.none { it.startsWith("feedback") })
        message.setText("The app crashes")
        main.click(R.id.submit)
        idle()
        assertEquals(listOf("feedback:Feature request,The app crashes"), Backend.events.filter { it.startsWith("feedback") })
        // A dialog thanks the user after a successful send. Dismissing it returns to the help
        // centre, whose version row exists again.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Thank you! We received your message.", dialog.findViewById<TextView>(android.R.id.message).text.toString())
        dialog.dismiss()
        idle()
        assertNotNull(main.findViewById<View>(R.id.version))
    }

    @Test
    fun privacyShowsThePageInTheWebView() {
        val main = helpCenter()
        main.click(R.id.privacy)
        idle()
        assertEquals(app.getString(R.string.privacy_policy_url), shadowOf(main.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun shareStartsTheChooserThatReportsTheChosenApp() {
        val main = settings()
        main.click(R.id.child_share)
        // No idle() is needed before this line because the share row starts the chooser at once,
        // so the started intent can be read straight from the shadow.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(app.getString(R.string.share_text), chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
        // The share sheet reports the app the user picked.
        val picked = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER, IntentSender::class.java)!!
        // Fires the chooser's result sender the way the system would, with a picked component. The
        // app turns this into an rpc event whose "to" field is the component in package/class
        // form, with the slash escaped as \/ in the JSON.
        picked.sendIntent(app, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("org.example.chat", "org.example.chat.Share")), null, null)
        idle()
        assertTrue(Backend.events.contains("rpc:{\"action\":\"share_to\",\"to\":\"org.example.chat\\/org.example.chat.Share\"}"))
    }

    @Test
    fun theUpdateRowShowsOnlyWhenTheBackendOffersAnUpdate() {
        // With no newer version from the backend, the row is gone. Raising latestVersionCode one
        // above the build's code makes a newly built settings screen show it, so the offer is read
        // when the screen is built.
        assertEquals(View.GONE, settings().findViewById<View>(R.id.child_update).visibility)
        Backend.latestVersionCode = BuildConfig.VERSION_CODE + 1
        val main = settings()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.child_update).visibility)
        main.click(R.id.child_update)
        // The update screen is chosen by its layout id in the LAYOUT extra, the same extra the
        // popup tests use.
        assertEquals(R.layout.activity_update, shadowOf(main).nextStartedActivity.getIntExtra("com.dratanix.extra.LAYOUT", 0))
    }
}
