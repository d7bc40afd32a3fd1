package unnamed

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.dratanix.R
import com.dratanix.ui.settings.AccountRouterFragment

/**
 * 3: the account router, routing on the loaded user: signed out to the portal, a purchase to
 * migrate to IapMigrate, else the account details. 4: back from a system page, nothing to redo.
 */
class FragmentCallback(private val fragment: Fragment, private val action: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        if (action != 3) return
        val router = fragment as AccountRouterFragment
        val info = value as UserInfo?
        // The placeholder stands for a refresh still running.
        if (info != null && !info.loaded) return
        router.setSpinnerVisible(false)
        if (info == null) return
        NavHostFragment.findNavController(router).navigate(
            when {
                info.email == null -> R.id.action_AccountRouter_to_LoginPortal
                info.pendingMigration -> R.id.action_AccountRouter_to_IapMigrate
                else -> R.id.action_AccountRouter_to_AccountDetails
            }
        )
    }
}
