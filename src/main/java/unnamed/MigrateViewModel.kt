/*
 * Drives the purchase migration screen. onAccept runs the migration in the owner's lifecycle
 * scope, navigates on success and reports API errors through migrateError. migrateState is a
 * read-only view of emailInput.
 */
package unnamed

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import com.dratanix.MagnetAccess
import com.dratanix.R
import kotlinx.coroutines.launch

class MigrateViewModel : ViewModel() {
    /** The account the purchase moves to. */
    val emailInput = MutableLiveData<String?>()
    val migrateState: LiveData<String?> get() = emailInput
    val migrateError = MutableLiveData<String?>()

    /** Moves this device's purchase to the signed-in account, then shows IapMigrateDone. */
    fun onAccept(owner: LifecycleOwner, button: View) {
        owner.lifecycleScope.launch {
            try {
                MagnetAccess.migrateIap()
                Navigation.findNavController(button).navigate(R.id.action_IapMigrate_to_IapMigrateDone)
            } catch (e: ApiException) {
                // Code -125 leaves migrateError unchanged. Exceptions that are not ApiException
                // skip this catch and leave the coroutine after the finally block.
                if (e.code != -125) migrateError.value = e.message
            } finally {
                // findViewById searches the button and its descendants, so the bar is hidden only
                // if it lies inside that view. This runs after success and failure alike.
                button.findViewById<View>(R.id.progress_bar_migrate)?.visibility = View.GONE
            }
        }
    }
}
