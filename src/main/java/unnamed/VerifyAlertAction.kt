package unnamed

import com.dratanix.ui.settings.EmailVerifyFragment

/** After an e-mail code alert: 0 invalid code and 1 too many requests clear the PIN for a new try. */
class VerifyAlertAction(private val fragment: EmailVerifyFragment, private val action: Int) : () -> Unit {
    override fun invoke() {
        if (action == 0 || action == 1) {
            fragment.pinEdit.locked = false
            fragment.pinEdit.setText("")
        }
    }
}
