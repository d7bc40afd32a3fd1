package unnamed;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ViewAnimator;

import com.dratanix.ui.settings.ConfigureDnsFragment;

import java.util.List;

/**
 * Click callbacks for {@link ConfigureDnsFragment}; {@code action} selects
 * which one runs.
 */
public final class DnsConfigClickListener implements View.OnClickListener {

    public final int           action;
    public final ConfigureDnsFragment fragment;

    /**
     * @param fragment outer {@link ConfigureDnsFragment} reference
     * @param action   which callback to execute
     */
    public DnsConfigClickListener(ConfigureDnsFragment fragment, int action) {
        this.action   = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        final ConfigureDnsFragment fragment = this.fragment;
        Integer val;
        // Used as the server list when the view model holds no current py0.
        final List emptyList = tm1.a;

        // Actions 0 to 3 have their own handlers; every other value opens the add dialog.
        switch (action) {

            case 0:
                // Increment the counter held by the view model (null counts as 0).
                final bu3 pendingQueryLiveData =
                        fragment.getViewModel().g;
                val = (Integer) pendingQueryLiveData.d();
                // The new value is derived from the current one, so two quick clicks raise the
                // counter twice.
                pendingQueryLiveData.i((val != null ? val : 0) + 1);
                // Launch tr0 in the fragment's scope.
                t67.x(r36.D(fragment), null, null,
                        new tr0(fragment, null), 3);
                return;

            case 1:
                cp4.q(fragment).c();
                return;

            // ── "automatic" mode ─────────────────────────────────────────────
            case 2:
                CompoundButton automaticVpnRadio = fragment.automaticOption;
                // Each view is checked for null, so the view-model updates below still run when
                // the views are absent.
                if (automaticVpnRadio != null) {
                    automaticVpnRadio.setChecked(true);
                }
                // Show the first child of the switcher.
                ViewAnimator viewAnimator = fragment.viewSwitcher;
                if (viewAnimator != null) {
                    viewAnimator.setDisplayedChild(0);
                }
                // Keep the current server list, if any.
                py0 currentSnapshot =
                        (py0) fragment.getViewModel().b.d();
                // Only the mode string is replaced; the existing list is carried into the new py0,
                // so switching modes keeps the servers.
                List existingAutomaticDns = (currentSnapshot != null)
                        ? currentSnapshot.b : emptyList;
                // Publish a new value with mode "automatic".
                wr0 viewModel = fragment.getViewModel();
                py0 autoModePayload =
                        new py0("automatic", existingAutomaticDns);
                viewModel.b.j(autoModePayload);
                // e is set to true only after the new py0 is published to b.
                fragment.getViewModel().e.j(true);
                return;

            // ── "manual" mode ────────────────────────────────────────────────
            case 3:
                CompoundButton manualVpnRadio = fragment.manualOption;
                if (manualVpnRadio != null) {
                    manualVpnRadio.setChecked(true);
                }
                // Show the second child of the switcher.
                ViewAnimator viewAnimator2 = fragment.viewSwitcher;
                if (viewAnimator2 != null) {
                    viewAnimator2.setDisplayedChild(1);
                }
                // Keep the current server list, if any.
                py0 currentSnapshot2 =
                        (py0) fragment.getViewModel().b.d();
                // Same carry-over as in automatic mode, so switching back and forth does not lose
                // entries.
                List existingManualDns = (currentSnapshot2 != null)
                        ? currentSnapshot2.b : emptyList;
                // Publish a new value with mode "manual".
                wr0 viewModel2 = fragment.getViewModel();
                py0 manualModePayload =
                        new py0("manual", existingManualDns);
                viewModel2.b.j(manualModePayload);
                fragment.getViewModel().e.j(true);
                return;

            // ── open the add-custom-DNS dialog ───────────────────────────────
            default:
                // Disable the button while the dialog is shown.
                View addCustomDnsButton = fragment.addCustomDnsButton;
                if (addCustomDnsButton != null) {
                    // Nothing in this listener enables the button again.
                    addCustomDnsButton.setEnabled(false);
                }
                AddCustomDnsDialog dialog =
                        new AddCustomDnsDialog(
                                new un6(fragment, 8));
                // The dialog is registered under this tag in the child fragment manager; any
                // lookup by tag must use the same string.
                dialog.show(fragment.getChildFragmentManager(), "mvpn-dialog-add-custom-dns");
        }
    }
}
