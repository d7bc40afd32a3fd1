/*
 * Checks that when MagnetAccess is not ready, starting MainActivity shows a reinstall screen
 * instead of the bottom navigation. It also checks that the reinstall button opens the app's store
 * page.
 */
package com.dratanix

import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Runs in its own JVM with the native core out of reach (the pom's "panic" execution). */
class PanicTest : AppTest() {
    @Test
    fun withoutTheCoreTheStartShowsThePanicScreen() {
        val activity = start<MainActivity>()
        assertFalse(MagnetAccess.isReady())
        assertNotNull(activity.findViewById<View>(R.id.reinstall))
        assertFalse(activity.findViewById<View?>(R.id.nav_view) != null)
    }

    @Test
    fun reinstallOpensTheAppsStorePage() {
        val activity = start<MainActivity>()
        activity.click(R.id.reinstall)
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // The store address is a format string filled with this app's package name.
        assertEquals(app.getString(R.string.store_page_url, app.packageName), page.dataString)
    }
}
