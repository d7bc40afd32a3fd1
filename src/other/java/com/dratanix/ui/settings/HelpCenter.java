/*
 * Shows a help screen: it inflates a layout, puts a back arrow on the toolbar, and wires the
 * optional contact-us row, version label and privacy row found in it. Each row is null-checked, so
 * a layout may leave any of them out without a crash.
 */
package com.dratanix.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dratanix.R;

import settings.HelpClickListener;

public final class HelpCenter extends Fragment {
    public static final int defaultCode;
    public Toolbar toolbar;

    static {
        defaultCode = 0;
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(
                R.layout.fragment_settings_help,
                container,
                false
        );
    }

    @Override
    public final void onViewCreated(
            View view,
            Bundle savedInstanceState
    ) {
        View toolbarWrapper = view.findViewById(
                R.id.toolbar
        );
        Toolbar typedToolbar = (Toolbar) toolbarWrapper;
        toolbar = typedToolbar;

        toolbar.setNavigationIcon(
                R.drawable.ic_baseline_arrow_back_24
        );
        // The back arrow and both rows share HelpClickListener and differ only by the index passed
        // with this fragment.
        toolbar.setNavigationOnClickListener(new HelpClickListener(this, 0));

        View contactView = view.findViewById(R.id.contact_us);
        if (contactView != null) {
            contactView.setOnClickListener(new HelpClickListener(this, 1));
        }

        TextView versionView = (TextView) view.findViewById(R.id.version);
        if (versionView != null) {
            // The version label is set from a fixed string in this method, not read from package
            // metadata.
            String version = "1.6.1";
            versionView.setText(version);
        }

        View privacyView = view.findViewById(R.id.privacy);
        if (privacyView != null) {
            privacyView.setOnClickListener(new HelpClickListener(this, 2));
        }
    }
}
