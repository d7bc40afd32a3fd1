package unnamed;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ViewAnimator;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.MutableLiveData;
import androidx.navigation.fragment.NavHostFragment;

import com.dratanix.ui.settings.ConfigureDnsFragment;

import java.util.Collections;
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
        Integer val;
        // Used as the server list when the view model holds no current DnsState.
        final List emptyList = Collections.emptyList();

        // Actions 0 to 3 have their own handlers; every other value opens the add dialog.
        switch (action) {

            case 0:
                // Increment the counter held by the view model (null counts as 0).
                final MutableLiveData<Integer> pendingQueryLiveData =
                        fragment.getViewModel().getPendingCount();
                val = pendingQueryLiveData.getValue();
                // The new value is derived from the current one, so two quick clicks raise the
                // counter twice.
                pendingQueryLiveData.setValue((val != null ? val : 0) + 1);
                // Launch the submit in the fragment's scope.
                fragment.getViewModel().submit(LifecycleOwnerKt.getLifecycleScope(fragment));
                return;

            case 1:
                NavHostFragment.findNavController(fragment).navigateUp();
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
                DnsState currentSnapshot =
                        fragment.getViewModel().getDnsState().getValue();
                // Only the mode string is replaced; the existing list is carried into the new
                // DnsState, so switching modes keeps the servers.
                List existingAutomaticDns = (currentSnapshot != null)
                        ? currentSnapshot.getServers() : emptyList;
                // Publish a new value with mode "automatic".
                fragment.getViewModel().getDnsState().setValue(new DnsState("automatic", existingAutomaticDns));
                // modified is set to true only after the new DnsState is published.
                fragment.getViewModel().getModified().setValue(true);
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
                DnsState currentSnapshot2 =
                        fragment.getViewModel().getDnsState().getValue();
                // Same carry-over as in automatic mode, so switching back and forth does not lose
                // entries.
                List existingManualDns = (currentSnapshot2 != null)
                        ? currentSnapshot2.getServers() : emptyList;
                // Publish a new value with mode "manual".
                fragment.getViewModel().getDnsState().setValue(new DnsState("manual", existingManualDns));
                fragment.getViewModel().getModified().setValue(true);
                return;

            // ── open the add-custom-DNS dialog ───────────────────────────────
            default:
                // Disable the button while the dialog is shown.
                View addCustomDnsButton = fragment.addCustomDnsButton;
                if (addCustomDnsButton != null) {
                    // DnsAddCallback enables it again when the dialog ends.
                    addCustomDnsButton.setEnabled(false);
                }
                AddCustomDnsDialog dialog =
                        new AddCustomDnsDialog(
                                new DnsAddCallback(fragment));
                // The dialog is registered under this tag in the child fragment manager; any
                // lookup by tag must use the same string.
                dialog.show(fragment.getChildFragmentManager(), "mvpn-dialog-add-custom-dns");
        }
    }
}
