package unnamed

import lib.ui.PinEditView

/** Brings up (or, once locked, hides) the PIN's soft keyboard. */
class UnlockRunnable(private val view: PinEditView, private val action: Int) : Runnable {
    override fun run() = view.showSoftKeyboard()
}
