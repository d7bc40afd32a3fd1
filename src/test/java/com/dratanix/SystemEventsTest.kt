/*
 * Tests that start the app or send it broadcasts, then check what reached Backend.events, where
 * each entry reads "kind:values". The first starts the main activity and checks that the core is
 * ready, that a lifecycle ON_START entry was recorded and that FlagHolder's flag is set. The
 * second sends screen, battery, locale, referrer and share broadcasts and expects one entry per
 * broadcast, in the order they were sent.
 */
package com.dratanix

import android.content.ComponentName
import android.content.Intent
import android.os.LocaleList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.FlagHolder

class SystemEventsTest : AppTest() {
    @Test
    fun theStartLoadsTheCoreAndTheProcessStartReachesIt() {
        start<MainActivity>()
        assertTrue(MagnetAccess.isReady())
        assertTrue("lifecycle:ON_START" in Backend.events)
        assertTrue(FlagHolder.flag.get())
    }

    @Test
    fun systemBroadcastsReachTheBackendWithTheirValues() {
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        // The battery values come out in this extra order: present, level, scale, plugged, status,
        // health, temperature, voltage, technology.
        app.sendBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("present", true).putExtra("level", 57)
                .putExtra("scale", 100).putExtra("plugged", 2).putExtra("status", 3).putExtra("health", 2)
                .putExtra("temperature", 310).putExtra("voltage", 4100).putExtra("technology", "Li-ion")
        )
        // This broadcast carries no extras; its expected value is the adjusted default locale list
        // as language tags.
        app.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))
        // As the store and the share sheet send them: to this package.
        app.sendBroadcast(
            Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.packageName).putExtra("referrer", "utm_source=shop")
        )
        app.sendBroadcast(
            Intent("com.dratanix.share_to").setPackage(app.packageName)
                .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("org.example.chat", "org.example.chat.Share"))
        )
        idle()
        // Lifecycle entries are filtered out, and in the share_to entry the component is written
        // as package/class with its slash escaped.
        assertEquals(
            listOf(
                "screen:false",
                "screen:true",
                "battery:true,57,100,2,3,2,310,4100,Li-ion",
                "locale:" + LocaleList.getAdjustedDefault().toLanguageTags(),
                "rpc:{\"action\":\"referrer\",\"ref\":\"utm_source=shop\"}",
                "rpc:{\"action\":\"share_to\",\"to\":\"org.example.chat\\/org.example.chat.Share\"}",
            ),
            Backend.events.filter { !it.startsWith("lifecycle:") },
        )
    }
}
