package com.dratanix.ui.popup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.dratanix.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import kotlin.collections.CollectionsKt;

import unnamed.PanicServiceConnection;
import unnamed.ReinstallClickListener;

/**
 * Offers a reinstall card and holds a Custom Tabs service connection that is bound in onStart and
 * released in onStop.
 */
public final class PanicFragment extends Fragment {
    public static final int $stable = 0;
    public CustomTabsServiceConnection serviceConnection;
    public CustomTabsClient browserHelper;
    public CustomTabsCallback browserCallback;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panic, container, false);
    }

    @Override
    public final void onViewCreated(View root, Bundle bundle) {
        CardView cardView = (CardView) root.findViewById(R.id.reinstall);
        // A layout without the card gets no click listener.
        if (cardView != null) {
            cardView.setOnClickListener(new ReinstallClickListener(this, 0));
        }
    }

    @Override
    public final void onStart() {
        List list;
        super.onStart();
        // A fresh connection is made on every start, since onStop drops the previous one.
        this.serviceConnection = new PanicServiceConnection(this);
        Context context = requireContext();
        List defaultPackages = CollectionsKt.listOf("com.android.chrome");
        PackageManager packageManager = context.getPackageManager();
        // The handler for a plain http VIEW intent is the default browser. It goes first, so it is
        // preferred over Chrome. For example, a default browser X gives [X, "com.android.chrome"].
        ResolveInfo resolveActivity = packageManager.resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0);
        if (resolveActivity != null) {
            String defaultBrowser = resolveActivity.activityInfo.packageName;
            // If the default browser is Chrome it appears twice; this is harmless because the
            // first match wins.
            ArrayList packages = new ArrayList(defaultPackages.size() + 1);
            packages.add(defaultBrowser);
            packages.addAll(defaultPackages);
            list = packages;
        } else {
            list = defaultPackages;
        }
        Intent intent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        Iterator it = list.iterator();
        String packageName = null;
        while (true) {
            if (!it.hasNext()) {
                // On API 30 and up, package visibility rules can hide browsers, so an empty result
                // is logged there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Log.w("CustomTabsClient", "Unable to find any Custom Tabs packages, you may need to add a <queries> element to your manifest. See the docs for CustomTabsClient#getPackageName.");
                }
                break;
            }
            String candidate = (String) it.next();
            intent.setPackage(candidate);
            // The first package that exposes the Custom Tabs service wins; packageName stays null
            // when none does.
            if (packageManager.resolveService(intent, 0) != null) {
                packageName = candidate;
                break;
            }
        }
        // A failed bind, or no package to bind to, clears the field so that onStop does not unbind
        // a connection that was never bound.
        if (packageName == null || !CustomTabsClient.bindCustomTabsService(requireContext(), packageName, this.serviceConnection)) {
            this.serviceConnection = null;
        }
    }

    @Override
    public final void onStop() {
        CustomTabsServiceConnection connection = this.serviceConnection;
        if (connection != null) {
            Context context = getContext();
            if (context != null) {
                context.unbindService(connection);
            }
        }
        // Cleared after unbinding, so a second onStop does not unbind twice.
        this.serviceConnection = null;
        super.onStop();
    }
}
