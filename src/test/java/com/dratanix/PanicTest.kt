package com.dratanix

import android.view.View
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test

/** Runs in its own JVM with the native core out of reach (the pom's "panic" execution). */
class PanicTest : AppTest() {
    @Test
    fun withoutTheCoreTheStartShowsThePanicScreen() {
        val activity = start<MainActivity>()
        assertFalse(MagnetAccess.isReady())
        assertNotNull(activity.findViewById<View>(R.id.reinstall))
        assertFalse(activity.findViewById<View?>(R.id.nav_view) != null)
    }
}
