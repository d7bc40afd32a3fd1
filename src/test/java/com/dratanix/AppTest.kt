package com.dratanix

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.dratanix.service.DrataNix
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import java.time.Duration
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers

/**
 * What Android itself does for the app (the host's part), for the tests and the start window:
 * the startup provider, no credential provider, running the services the app starts.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun host() {
        Backend.reset()
        MagnetAccess.authorizing = false
        MagnetAccess.deadlineMillis = 15_000
        MagnetAccess.selectedNode.value = null
        DrataNix.connectionState = 0
        vpn = null
        // Each test is a new process: process-wide singletons would keep the last test's app.
        ReflectionHelpers.setStaticField(AppInitializer::class.java, "sInstance", null)
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dratanix.androidx-startup")
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
    }

    /** Activities end with the test, so the next one starts a process in the background. */
    @After
    fun leave() {
        started.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    val started = ArrayList<ActivityController<out Activity>>()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    inline fun <reified T : Activity> start(intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(T::class.java, intent).setup()
        started += controller
        idle()
        return controller.get()
    }

    /** Runs the main looper and the started services until done() holds. */
    fun waitFor(millis: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (true) {
            idle()
            runServices()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    var vpn: ServiceController<DrataNix>? = null

    /** Hands the app's startForegroundService calls to DrataNix, and ends it once it stopped itself. */
    fun runServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val controller = vpn ?: Robolectric.buildService(DrataNix::class.java, intent).create().also { vpn = it }
            controller.withIntent(intent).startCommand(0, 0)
        }
        vpn?.let { if (shadowOf(it.get()).isStoppedBySelf) { it.destroy(); vpn = null } }
    }

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun settings(): MainActivity {
        val main = start<MainActivity>()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_settings
        idle()
        return main
    }

    /** A row of a list laid out as on a tall screen. */
    fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }
}
