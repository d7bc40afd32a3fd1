/*
 * Action 1 ignores the value and asks the view model to load the account again. Any other action
 * renders the given UserInfo into the account details screen.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dratanix.R
import com.dratanix.ui.settings.AccountDetails

/**
 * 0: shows the loaded account (e-mail, personal or enterprise, manage subscription, logout).
 * 1: back from the store's subscription page, the account is loaded again.
 */
class ResultHandler(private val fragment: AccountDetails, private val action: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        if (action == 1) {
            fragment.viewModel.load()
            return
        }
        val info = value as UserInfo?
        val view = fragment.view ?: return
        // A missing value, or one not yet loaded, leaves the screen unchanged, spinner included.
        if (info == null || !info.loaded) return
        fragment.spinnerStub?.visibility = View.GONE
        view.findViewById<TextView>(R.id.account_email)?.text = info.email
        view.findViewById<TextView>(R.id.account_profile)?.setText(
            if (info.enterprise) R.string.settings_account_profile_enterprise
            else R.string.settings_account_profile_personal
        )
        view.findViewById<View>(R.id.btn_subscribe)?.visibility = View.GONE
        // Shown only for a subscription. Its tap opens the store's subscriptions page, formatted
        // with this package's name, through resultLauncher.
        view.findViewById<View>(R.id.btn_manage_subs)?.apply {
            visibility = if (info.subscription) View.VISIBLE else View.GONE
            setOnClickListener {
                val page = context.getString(R.string.subscriptions_page_url, context.packageName)
                fragment.resultLauncher.launch(Intent(Intent.ACTION_VIEW, Uri.parse(page)))
            }
        }
        // Each call replaces the earlier click listeners rather than adding to them.
        view.findViewById<View>(R.id.btn_logout)?.setOnClickListener {
            // The AuthViewModel is scoped to the activity, so this instance is shared with the
            // activity's other fragments.
            ViewModelProvider(fragment.requireActivity())[AuthViewModel::class.java].onLogout(it)
        }
    }
}
