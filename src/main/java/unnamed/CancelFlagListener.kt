package unnamed

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

/** Sets the given [Ref.BooleanRef] flag to true after the dialog has been cancelled. */
class CancelFlagListener(val isCancelled: Ref.BooleanRef, val id: Int) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        // Both ids set the flag, so id does not change the outcome.
        when (id) {
            0 -> isCancelled.element = true
            else -> isCancelled.element = true
        }
    }
}
