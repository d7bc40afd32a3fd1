/*
 * Turns input method calls into key presses on a PinEditView: committed text becomes digit keys,
 * deletions become backspaces and Done becomes Enter. Raw key events pass through unchanged.
 */
package unnamed

import android.view.KeyEvent
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import lib.ui.PinEditView

/** Feeds a PinEditView from the input method: digits, backspace and Done. */
class PinInputConnection(private val view: PinEditView, fullEditor: Boolean) : BaseInputConnection(view, fullEditor) {
    /**
     * The view receives only an ACTION_UP event for these synthetic keys.
     */
    private fun key(code: Int) = view.onKey(view, code, KeyEvent(KeyEvent.ACTION_UP, code))

    override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean {
        // Non-digits are dropped: "4a2" sends KEYCODE_4 then KEYCODE_2, relying on KEYCODE_0 to
        // KEYCODE_9 being consecutive.
        text?.filter { it in '0'..'9' }?.forEach { key(KeyEvent.KEYCODE_0 + (it - '0')) }
        return true
    }

    override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
        // Sends at least one backspace: beforeLength 3 sends three, and 0 still sends one.
        repeat(maxOf(1, beforeLength)) { key(KeyEvent.KEYCODE_DEL) }
        return true
    }

    override fun sendKeyEvent(event: KeyEvent): Boolean = view.onKey(view, event.keyCode, event)

    override fun performEditorAction(actionCode: Int): Boolean {
        if (actionCode == EditorInfo.IME_ACTION_DONE) key(KeyEvent.KEYCODE_ENTER)
        return true
    }
}
