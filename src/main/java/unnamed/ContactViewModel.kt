/*
 * Checks and sends the contact form's feedback through MagnetAccess; sending tells the screen
 * whether a send is running.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dratanix.MagnetAccess
import com.dratanix.R
import com.dratanix.ui.settings.ContactUs
import kotlinx.coroutines.launch

class ContactViewModel : ViewModel() {
    val sending = MutableLiveData<Boolean?>()

    /** Sends the feedback; a missing topic or an empty message is refused with its message. */
    fun onSubmitFeedback(fragment: ContactUs, topic: String, message: String, onDone: () -> Unit) {
        val context = fragment.requireContext()
        when {
            // Checks run in order, and the first that holds wins: topic still on the placeholder,
            // then an empty message, then no send already running, so a second tap while sending
            // does nothing.
            fragment.spinner.selectedItemPosition == ContactUs.DEFAULT_SELECTION ->
                Toasts.show(context, context.getString(R.string.opt_please_select_an_option))
            message.isEmpty() -> Toasts.show(context, context.getString(R.string.feedback_message_required))
            sending.value != true -> viewModelScope.launch {
                sending.value = true
                try {
                    MagnetAccess.sendFeedback(topic, message)
                    onDone()
                } catch (e: ApiException) {
                    // -125, a dropped or cancelled request, stays silent; any other code shows the
                    // server error with its code and message.
                    if (e.code != -125) Toasts.show(context, context.getString(R.string.server_error, e.code, e.message))
                } finally {
                    // Reset in finally, so the form can send again after success or failure.
                    sending.value = false
                }
            }
        }
    }
}
