/*
 * Maps the pressed option to a theme name for the dialog's applyTheme; any choice other than 1 or
 * 2, including 0, gives "auto".
 */
package unnamed

import android.view.View

/** The colour-scheme dialog's choices: 0 auto, 1 light, 2 dark. */
class ColorSchemeClickListener(private val dialog: ColorSchemeDialogFragment, private val choice: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.applyTheme(
            when (choice) {
                1 -> "light"
                2 -> "dark"
                else -> "auto"
            }
        )
    }
}
