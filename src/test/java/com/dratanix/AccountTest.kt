/*
 * Drives MainActivity's account screens through e-mail code sign-in, the PIN view, refused input
 * and account actions. Each test starts from settings(), taps views by id and calls idle() so
 * queued main-looper work runs before it asserts. The one-time code can't be known in advance:
 * mailedCode pulls it from the "magnet" log, so askCode has to run before enterPin. Dialogs are
 * read and closed through alert(), and toasts are read through ShadowToast.
 */
package com.dratanix

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import lib.ui.PinEditView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTest() {
    /**
     * Opens the account row, then requests a code for the address. An empty or malformed address
     * stops at a toast instead.
     */
    private fun askCode(main: MainActivity, email: String) {
        main.click(R.id.child_account)
        idle()
        request(main, email)
    }

    private fun request(main: MainActivity, email: String) {
        main.findViewById<EditText>(R.id.email).setText(email)
        main.click(R.id.next)
        idle()
    }

    /** The code the backend "mailed", read from the log. */
    private fun mailedCode(email: String) =
        ShadowLog.getLogsForTag("magnet").last { it.msg.startsWith("one-time code for $email:") }.msg.substringAfterLast(' ')

    /** Taps the PIN as a person does, then types: the keys go to whatever view has the focus. */
    private fun enterPin(main: MainActivity, code: String) {
        // The down and up touch give the PIN view the focus, so the keys sent to the activity
        // below reach it.
        val pin = main.findViewById<PinEditView>(R.id.pin_view)
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            pin.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        }
        // Each digit maps to its key code by offset from KEYCODE_0, so '7' gives KEYCODE_7, and
        // Enter follows the last digit. Only key-up events are sent.
        for (key in code.map { KeyEvent.KEYCODE_0 + (it - '0') } + KeyEvent.KEYCODE_ENTER) {
            main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
        }
        idle()
    }

    private fun signIn(main: MainActivity, email: String) {
        askCode(main, email)
        enterPin(main, mailedCode(email))
    }

    /**
     * Returns the latest dialog's message after dismissing it. The idle lets whatever the
     * dismissal sets off run before the next step.
     */
    private fun alert(): String {
        val dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<TextView>(android.R.id.message).text.toString()
        dialog.dismiss()
        idle()
        return text
    }

    @Test
    fun aNewUserSignsInWithTheMailedCodeAndLogsOut() {
        val main = settings()
        askCode(main, "ada@example.org")
        assertEquals("ada@example.org", main.findViewById<TextView>(R.id.email).text)
        enterPin(main, mailedCode("ada@example.org"))
        assertEquals("ada@example.org", main.findViewById<TextView>(R.id.account_email).text)
        assertEquals("Personal", main.findViewById<TextView>(R.id.account_profile).text)
        // After logout the account row is shown again, and reopening it shows the sign-in choices.
        main.click(R.id.btn_logout)
        idle()
        assertTrue(main.findViewById<View>(R.id.child_account).isShown)
        main.click(R.id.child_account)
        idle()
        assertNotNull(main.findViewById<View>(R.id.sign_in_with_google))
    }

    @Test
    fun thePinKeepsNoMoreDigitsThanItsCountAndCanHideThem() {
        val main = settings()
        askCode(main, "ada@example.org")
        val pin = main.findViewById<PinEditView>(R.id.pin_view)
        // Six digits are set, and then the count drops to four, which keeps only the first four.
        pin.setText("123456")
        pin.setDigits(4)
        assertEquals("1234", pin.text.toString())
        val drawn = mutableListOf<String>()
        // This canvas records each drawText call instead of drawing. The test expects one call per
        // digit while text is shown, and none once it is hidden.
        val canvas = object : Canvas(Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { drawn += text }
        }
        pin.draw(canvas)
        assertEquals(listOf("1", "2", "3", "4"), drawn)
        drawn.clear()
        pin.setShowText(false)
        pin.draw(canvas)
        assertTrue(drawn.isEmpty())
    }

    @Test
    fun wrongCodesAreRefusedAndTooManyAreStopped() {
        val main = settings()
        askCode(main, "bob@example.org")
        // A code of one repeated digit that differs from the mailed code is always wrong.
        val wrong = if (mailedCode("bob@example.org") == "000000") "111111" else "000000"
        enterPin(main, wrong)
        assertEquals("Invalid code", alert())
        assertEquals("", main.findViewById<PinEditView>(R.id.pin_view).text.toString())
        // Four more refusals make five in all, and the next try gets the rate-limit alert instead
        // of the invalid-code one.
        repeat(4) {
            enterPin(main, wrong)
            alert()
        }
        enterPin(main, wrong)
        assertEquals("Too many requests. Try again later.", alert())
    }

    @Test
    fun anEmptyOrMalformedEmailIsRefused() {
        val main = settings()
        askCode(main, "")
        assertEquals("Enter your e-mail to get a code", ShadowToast.getTextOfLatestToast())
        request(main, "ada@")
        assertEquals("That is not an e-mail address", ShadowToast.getTextOfLatestToast())
        // Neither request got far enough to log a code.
        assertTrue(ShadowLog.getLogsForTag("magnet").none { it.msg.startsWith("one-time code") })
    }

    @Test
    fun googleAndAppleSignInAreUnavailableHere() {
        val main = settings()
        main.click(R.id.child_account)
        idle()
        main.click(R.id.sign_in_with_google)
        // Google's answer takes more than one idle, so waitFor keeps running the looper until its
        // toast appears. In both cases the progress bar ends hidden.
        waitFor { ShadowToast.getTextOfLatestToast() == "Google sign-in is unavailable on this device" }
        assertEquals(View.GONE, main.findViewById<View>(R.id.progress_bar_gsi).visibility)
        main.click(R.id.sign_in_with_apple)
        idle()
        assertEquals("Apple sign-in is unavailable on this device", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, main.findViewById<View>(R.id.progress_bar_asi).visibility)
    }

    @Test
    fun aPurchaseMadeBeforeSigningInMovesToTheAccount() {
        // Redeeming a code before any sign-in makes a device-side purchase. After sign-in, the
        // migrate button moves it to the account, which then reports premium.
        Backend.redeemCodes += "GIFT-2"
        runBlocking { MagnetAccess.redeem("tengam://redeem?code=GIFT-2", "") }
        val main = settings()
        signIn(main, "cy@example.org")
        assertEquals("cy@example.org", main.findViewById<TextView>(R.id.email).text)
        main.click(R.id.btn_migrate)
        idle()
        assertEquals("cy@example.org", main.findViewById<TextView>(R.id.email).text)
        assertNotNull(main.findViewById<View>(R.id.btn_done))
        assertTrue(runBlocking { MagnetAccess.fetchUserInfo() }.premium)
    }

    @Test
    fun inviteFriendsSharesTheBackendsMessage() {
        val main = settings()
        signIn(main, "di@example.org")
        // Back leaves the account screen for settings, where the invite row is.
        main.onBackPressedDispatcher.onBackPressed()
        idle()
        main.click(R.id.child_invite)
        idle()
        val message = main.findViewById<EditText>(R.id.message).text.toString()
        assertTrue(message, message.startsWith("Join me on DrataNix with invite code "))
        main.click(R.id.btn_share)
        // The share goes out wrapped in a chooser, and its inner intent carries the message as its
        // text.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(message, share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
