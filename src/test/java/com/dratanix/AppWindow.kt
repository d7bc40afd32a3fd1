package com.dratanix

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.WindowManager
import android.view.inspector.WindowInspector
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowUiAutomation
import org.robolectric.shadows.ShadowView
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.awt.GraphicsEnvironment
import java.awt.event.KeyAdapter
import java.awt.event.MouseAdapter
import java.awt.image.BufferedImage
import java.io.File
import java.io.FileDescriptor
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import javax.swing.ImageIcon
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.SwingUtilities

/**
 * Starts the app for a person under Robolectric: `mvn test -Dtest=AppWindow` (not one of the
 * default tests). With a display (xvfb-run) it opens a window that forwards clicks, drags and typing;
 * headless it writes target/app.png (or -Dscreenshot=...) and returns. -Dactivity, -Daction,
 * -Ddata and -Dextras=key=value,key=@layout/name choose another start; the app's log goes to
 * stdout (the e-mail one-time code among it).
 */
@Config(qualifiers = "w360dp-h640dp-hdpi")
class AppWindow : AppTest() {
    private val stack = ArrayList<Pair<ActivityController<out Activity>, Intent>>()
    private val top get() = stack.last().first.get()

    @Test
    fun run() {
        ShadowLog.stream = System.out
        // The user has already agreed to the VPN.
        ShadowVpnService.setPrepareResult(null)
        installApps()
        // View animations advance as they are drawn and tell their view when they end (a pull-to-refresh spinner)
        ShadowView.setUseRealViewAnimations(true)
        // Windows take the size they ask for and sit where their gravity puts them (a dialog in the middle)
        System.setProperty("robolectric.windowManager.useRequestedSize", "true")
        open(startIntent())
        // RobolectricTestRunner sets java.awt.headless=true; undo it when there is a display
        System.setProperty("java.awt.headless", (System.getenv("DISPLAY") == null).toString())
        if (GraphicsEnvironment.isHeadless()) {
            ImageIO.write(render(), "png", File(System.getProperty("screenshot", "target/app.png")))
            return
        }
        val input = LinkedBlockingQueue<Any>()
        val label = JLabel(ImageIcon(render()))
        val frame = JFrame("DrataNix (Robolectric)")
        val mouse = object : MouseAdapter() {
            override fun mousePressed(e: java.awt.event.MouseEvent) {
                frame.requestFocus() // with no window manager to give it, the window takes the keyboard on a click
                input.put(Touch(MotionEvent.ACTION_DOWN, e.x, e.y))
            }
            override fun mouseDragged(e: java.awt.event.MouseEvent) = input.put(Touch(MotionEvent.ACTION_MOVE, e.x, e.y))
            override fun mouseReleased(e: java.awt.event.MouseEvent) = input.put(Touch(MotionEvent.ACTION_UP, e.x, e.y))
        }
        label.addMouseListener(mouse)
        label.addMouseMotionListener(mouse)
        frame.addKeyListener(object : KeyAdapter() {
            override fun keyTyped(e: java.awt.event.KeyEvent) = input.put(e.keyChar)
        })
        SwingUtilities.invokeAndWait {
            frame.defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE
            frame.add(label)
            frame.pack()
            frame.isVisible = true
        }
        var clock = System.nanoTime()
        while (frame.isDisplayable && stack.isNotEmpty()) { // the test thread is Android's main thread
            when (val event = input.poll(50, TimeUnit.MILLISECONDS)) {
                is Touch -> touch(event)
                is Char -> type(event)
            }
            // Android's clock follows real time, so animations run and end
            val now = System.nanoTime()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock))
            clock = now
            follow()
            val image = render()
            SwingUtilities.invokeLater {
                label.icon = ImageIcon(image)
                frame.pack()
            }
        }
        frame.dispose()
    }

    private fun startIntent(): Intent {
        val name = System.getProperty("activity", "MainActivity")
        val intent = Intent(app, Class.forName(if ('.' in name) name else "com.dratanix.$name"))
        System.getProperty("action")?.let { intent.action = it }
        System.getProperty("data")?.let { intent.data = Uri.parse(it) }
        System.getProperty("extras")?.split(',')?.filter { '=' in it }?.forEach {
            val (key, value) = it.split('=', limit = 2)
            if (value.startsWith("@layout/")) {
                intent.putExtra(key, app.resources.getIdentifier(value.substring(8), "layout", app.packageName))
            } else intent.putExtra(key, value)
        }
        return intent
    }

    /** A device holds other apps: two of the user's and one of the system's. */
    private fun installApps() {
        for ((name, flags) in listOf("org.example.mail" to 0, "org.example.maps" to 0, "org.example.settings" to ApplicationInfo.FLAG_SYSTEM)) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().also { it.packageName = name; it.flags = flags }
            })
        }
    }

    private fun open(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        stack += Robolectric.buildActivity(cls, intent).setup() to intent
        idle()
    }

    private var tunnel: FileDescriptor? = null

    /** Plays the system: services, activities the app starts or finishes, toasts, the tunnel's apps. */
    private fun follow() {
        idle()
        runServices()
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        ShadowToast.reset()
        // Only the core brings a tunnel up; without it the device stand-in's library may be missing too
        if (MagnetAccess.isReady()) ShadowVpnServiceBuilder.network?.takeIf { it !== tunnel }?.let {
            tunnel = it
            println("tunnel up: apps allowed ${ShadowVpnServiceBuilder.allowedApplications}, left out ${ShadowVpnServiceBuilder.disallowedApplications}")
        }
        val started = shadowOf(top).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        if (started != null) {
            if (started.component?.packageName == app.packageName) {
                if (started.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
                    stack.forEach { it.first.destroy() }
                    stack.clear()
                }
                open(started)
            } else println("started outside the app: $started ${started.data ?: ""}")
        }
        while (stack.isNotEmpty() && top.isFinishing) {
            val (finished, intent) = stack.removeAt(stack.lastIndex)
            val result = shadowOf(finished.get())
            finished.pause().stop().destroy()
            if (stack.isNotEmpty()) runCatching {
                shadowOf(top).receiveResult(intent, result.resultCode, result.resultIntent)
            }
            idle()
        }
    }

    /** A press, drag or release of the mouse: taps and scrolls. */
    private class Touch(val action: Int, val x: Int, val y: Int)

    private var downTime = 0L

    /** Goes to the topmost window under it (activity, dialog, drop-down list or menu), as Android sends it. */
    private fun touch(touch: Touch) {
        val now = SystemClock.uptimeMillis()
        if (touch.action == MotionEvent.ACTION_DOWN) downTime = now
        val e = MotionEvent.obtain(downTime, now, touch.action, touch.x.toFloat(), touch.y.toFloat(), 0)
        ShadowUiAutomation.injectInputEvent(e)
        e.recycle()
    }

    /** The shown windows, bottom first: by window type, then in the order they opened. */
    private fun windows() = WindowInspector.getGlobalWindowViews().filter { it.isShown }
        .sortedBy { (it.layoutParams as WindowManager.LayoutParams).type }

    /** Keys go to the focused window. */
    private fun type(c: Char) {
        val events = when (c) {
            '\b' -> listOf(KeyEvent.KEYCODE_DEL)
            '\n' -> listOf(KeyEvent.KEYCODE_ENTER)
            else -> null
        }?.flatMap { listOf(KeyEvent(KeyEvent.ACTION_DOWN, it), KeyEvent(KeyEvent.ACTION_UP, it)) }
            ?: KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(charArrayOf(c))?.toList().orEmpty()
        events.forEach { ShadowUiAutomation.injectInputEvent(it) }
    }

    /** Every open window of the app (activities, dialogs, drop-down lists, menus), drawn in order at its place. */
    private fun render(): BufferedImage {
        idle()
        val screen = top.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val at = IntArray(2)
        for (root in windows()) {
            root.jumpDrawablesToCurrentState()
            ReflectionHelpers.callInstanceMethod<Unit>(Shadow.extract(root), "setDrawingTime", ClassParameter.from(Long::class.java, SystemClock.uptimeMillis()))
            root.getLocationOnScreen(at)
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_ARGB).apply {
            setRGB(0, 0, bitmap.width, bitmap.height, pixels, 0, bitmap.width)
        }
    }
}
