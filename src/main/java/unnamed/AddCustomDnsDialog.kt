/*
 * Shows an alert dialog with one text field for a DNS server and reports one result per dialog
 * instance to onResult: the trimmed address when isIpAddress accepts it, otherwise null.
 */
package unnamed

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.dratanix.R

/** Asks for a DNS server; onResult gets the address, or null when cancelled or invalid. */
class AddCustomDnsDialog(private val onResult: (String?) -> Unit) : DialogFragment() {
    /**
     * Set by the first deliver call, so onResult runs at most once.
     */
    private var delivered = false

    /**
     * Pressing OK delivers and then dismisses the dialog; the dismiss calls deliver(null), which
     * returns at once because delivered is already set.
     */
    private fun deliver(address: String?) {
        if (delivered) return
        delivered = true
        onResult(address)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext())
        input.inputType = InputType.TYPE_CLASS_TEXT
        input.setHint(R.string.dns_server_hint)
        return AlertDialog.Builder(requireContext(), R.style.ThemeOverlay_DrataNix_AlertDialog)
            .setTitle(R.string.add_custom_dns)
            .setView(input)
            .setPositiveButton(R.string.ok) { _, _ ->
                val address = input.text.toString().trim()
                if (isIpAddress(address)) deliver(address)
                else {
                    // An invalid address shows a toast and still ends the dialog with null.
                    Toast.makeText(requireContext(), R.string.dns_invalid_address, Toast.LENGTH_SHORT).show()
                    deliver(null)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        deliver(null)
    }

    companion object {
        fun isIpAddress(value: String): Boolean =
            value.split('.').let { parts -> parts.size == 4 && parts.all { it.toIntOrNull() in 0..255 && it.length in 1..3 } } ||
                (value.contains(':') && value.matches(Regex("[0-9a-fA-F:]+")) && value.split(':').size in 3..8)
    }
}
