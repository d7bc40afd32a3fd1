package com.dratanix

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.SystemClock
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import java.awt.GraphicsEnvironment
import java.awt.event.KeyAdapter
import java.awt.event.MouseAdapter
import java.awt.image.BufferedImage
import java.io.File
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
        open(startIntent())
        // RobolectricTestRunner sets java.awt.headless=true; undo it when there is a display
        System.setProperty("java.awt.headless", (System.getenv("DISPLAY") == null).toString())
        if (GraphicsEnvironment.isHeadless()) {
            ImageIO.write(render(), "png", File(System.getProperty("screenshot", "target/app.png")))
            return
        }
        val input = LinkedBlockingQueue<Any>()
        val label = JLabel(ImageIcon(render()))
        val mouse = object : MouseAdapter() {
            override fun mousePressed(e: java.awt.event.MouseEvent) = input.put(Touch(MotionEvent.ACTION_DOWN, e.x, e.y))
            override fun mouseDragged(e: java.awt.event.MouseEvent) = input.put(Touch(MotionEvent.ACTION_MOVE, e.x, e.y))
            override fun mouseReleased(e: java.awt.event.MouseEvent) = input.put(Touch(MotionEvent.ACTION_UP, e.x, e.y))
        }
        label.addMouseListener(mouse)
        label.addMouseMotionListener(mouse)
        val frame = JFrame("DrataNix (Robolectric)")
        frame.addKeyListener(object : KeyAdapter() {
            override fun keyTyped(e: java.awt.event.KeyEvent) = input.put(e.keyChar)
        })
        SwingUtilities.invokeAndWait {
            frame.defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE
            frame.add(label)
            frame.pack()
            frame.isVisible = true
        }
        while (frame.isDisplayable && stack.isNotEmpty()) { // the test thread is Android's main thread
            when (val event = input.poll(200, TimeUnit.MILLISECONDS)) {
                is Touch -> touch(event)
                is Char -> type(event)
            }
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

    private fun open(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        stack += Robolectric.buildActivity(cls, intent).setup() to intent
        idle()
    }

    /** Plays the system: services, activities the app starts or finishes, toasts. */
    private fun follow() {
        idle()
        runServices()
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        ShadowToast.reset()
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

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** A press, drag or release of the mouse: taps and scrolls. */
    private class Touch(val action: Int, val x: Int, val y: Int)

    private var downTime = 0L

    private fun touch(touch: Touch) {
        val target = dialog()?.window?.decorView ?: top.window.decorView
        val (dx, dy) = offset(target)
        val now = SystemClock.uptimeMillis()
        if (touch.action == MotionEvent.ACTION_DOWN) downTime = now
        val e = MotionEvent.obtain(downTime, now, touch.action, touch.x - dx, touch.y - dy, 0)
        target.dispatchTouchEvent(e)
        e.recycle()
    }

    private fun type(c: Char) {
        val events = when (c) {
            '\b' -> listOf(KeyEvent.KEYCODE_DEL)
            '\n' -> listOf(KeyEvent.KEYCODE_ENTER)
            else -> null
        }?.flatMap { listOf(KeyEvent(KeyEvent.ACTION_DOWN, it), KeyEvent(KeyEvent.ACTION_UP, it)) }
            ?: KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(charArrayOf(c))?.toList().orEmpty()
        events.forEach { (dialog() ?: top).dispatchKeyEvent(it) }
    }

    /** Where a view is drawn in the window: a dialog is centred over the activity. */
    private fun offset(view: View): Pair<Float, Float> {
        val root = top.window.decorView
        if (view === root) return 0f to 0f
        return (root.width - view.width) / 2f to (root.height - view.height) / 2f
    }

    private fun render(): BufferedImage {
        idle()
        val root = top.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.jumpDrawablesToCurrentState()
        root.draw(canvas)
        dialog()?.window?.decorView?.let { view ->
            val (dx, dy) = offset(view)
            canvas.translate(dx, dy)
            view.draw(canvas)
        }
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_ARGB).apply {
            setRGB(0, 0, bitmap.width, bitmap.height, pixels, 0, bitmap.width)
        }
    }
}
