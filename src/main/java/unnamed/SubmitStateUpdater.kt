package unnamed

import android.view.View

/** Enables the toolbar's submit while there is something to submit. */
class SubmitStateUpdater(private val submit: View, private val text: View?, private val action: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val enabled = value == true
        submit.isEnabled = enabled
        text?.alpha = if (enabled) 1f else 0.4f
    }
}
