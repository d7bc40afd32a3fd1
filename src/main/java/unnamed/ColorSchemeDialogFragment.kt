/*
 * Shows a color-scheme picker as a plain titleless dialog and applies the picked scheme for the
 * whole app. onCreateDialog inflates the layout, sizes the window, stores the three radio buttons
 * in fields, gives each a ColorSchemeClickListener bound to this fragment, and checks the button
 * that matches the scheme held in the activity-scoped SettingsViewModel. applyTheme writes the
 * picked theme back to that view model, switches night mode, and closes the dialog. The button
 * fields stay null until onCreateDialog has run.
 */
package unnamed

import android.app.Dialog
import android.app.UiModeManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.ViewGroup
import android.view.Window
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.activityViewModels
import com.dratanix.R

class ColorSchemeDialogFragment : DialogFragment() {
    val settingsViewModel by activityViewModels<SettingsViewModel>()
    var autoButton: RadioButton? = null
    var lightButton: RadioButton? = null
    var darkButton: RadioButton? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = true
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.fragment_settings_color_scheme)
        // The window can be null, in which case no size is set. 380dp becomes pixels through the
        // display density: at density 2.0 that is 760px, so on a 720px-wide screen 760 is not
        // below 720 and MATCH_PARENT is used.
        dialog.window?.let { d ->
            val width = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                380f,
                resources.displayMetrics,
            )
            // On narrow screens the dialog takes the full width.
            d.setLayout(
                if (width < resources.displayMetrics.widthPixels) width.toInt()
                else ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        dialog.setCanceledOnTouchOutside(true)
        // findViewById gives null when the layout lacks an id, and the ?. calls below then skip
        // that button.
        autoButton = dialog.findViewById(R.id.color_scheme_auto)
        lightButton = dialog.findViewById(R.id.color_scheme_light)
        darkButton = dialog.findViewById(R.id.color_scheme_dark)

        // The indexes 0, 1 and 2 follow the button order auto, light, dark.
        autoButton?.setOnClickListener(ColorSchemeClickListener(this, 0))
        lightButton?.setOnClickListener(ColorSchemeClickListener(this, 1))
        darkButton?.setOnClickListener(ColorSchemeClickListener(this, 2))

        // "light" selects the light button, "dark" or "night" the dark one, and any other value,
        // null included, selects auto.
        val current = settingsViewModel.colorScheme.value
        val selected = when (current) {
            "light" -> lightButton
            "dark", "night" -> darkButton
            else -> autoButton
        }
        selected?.isChecked = true

        return dialog
    }

    /**
     * If the fragment is not attached, context is null and nothing changes: no view-model write,
     * no mode switch, and the dialog stays open.
     */
    fun applyTheme(theme: String) {
        val ctx = context ?: return
        settingsViewModel.colorSchemeInput.value = theme
        try {
            // From Android 12 (API S) the mode goes to UiModeManager. as? gives null if the
            // service is some other type, and then no mode is set. Unknown theme strings map to
            // AUTO.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val mode = when (theme) {
                    "light" -> UiModeManager.MODE_NIGHT_NO
                    "night", "dark" -> UiModeManager.MODE_NIGHT_YES
                    else -> UiModeManager.MODE_NIGHT_AUTO
                }
                (ctx.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)
                    ?.setApplicationNightMode(mode)
            } else {
                // Before API S the AppCompat default night mode is used. Any string other than
                // light, night or dark follows the system.
                val dayNightMode = when (theme) {
                    "light" -> AppCompatDelegate.MODE_NIGHT_NO
                    "night", "dark" -> AppCompatDelegate.MODE_NIGHT_YES
                    else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                }
                AppCompatDelegate.setDefaultNightMode(dayNightMode)
            }
        } catch (t: Throwable) {
            // Any Throwable is logged at verbose level and swallowed, so the dismiss below still
            // runs.
            Log.v("magnet", "- setupUiTheme: $t")
        }
        dismiss()
    }
}
