/*
 * Confirms that a fresh MainActivity opens on the home tab, with the connect button shown, the
 * status reading Disconnected and no location chosen yet.
 */
package com.dratanix

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActivityTest : AppTest() {
    @Test
    fun startShowsTheHomeTab() {
        val activity = start<MainActivity>()
        assertEquals(R.id.navigation_home, activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
        assertTrue(activity.findViewById<View>(R.id.btn_conn_3).isShown)
        assertEquals("Disconnected", activity.findViewById<TextView>(R.id.txt_conn_status).text)
        assertEquals("Select location", activity.findViewById<TextView>(R.id.geo_country).text)
    }
}
