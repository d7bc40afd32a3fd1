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

import com.google.android.gms.internal.ads.gf1;
import com.google.android.material.datepicker.l_2;
import com.dratanix.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import m.CustomTabsServiceConnection;

import m.CustomTabsCallback;

import n2.CustomTabsClient;

import u2.CollectionsKt;

import x6.NullChecksKt;

/**
 * Offers a reinstall card and holds a Custom Tabs service connection that is bound in O and
 * released in P.
 */
public final class PanicFragment extends Fragment {
    public static final int $stable = 0;
    public CustomTabsServiceConnection chromeCustomTabsHelper;
    public CustomTabsClient customTabsServiceConnection;
    public CustomTabsCallback customTabsCallback;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        NullChecksKt.checkNotNullParameter("inflater", layoutInflater);
        return layoutInflater.inflate(R.layout.fragment_panic, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View root, Bundle bundle) {
        NullChecksKt.checkNotNullParameter("root", root);
        View reinstall = root.findViewById(R.id.reinstall);
        CardView cardView = (CardView) reinstall;
        // A layout without the card gets no click listener.
        if (cardView != null) {
            cardView.setOnClickListener(new l_2(7, this));
        }
    }

    @Override
    public final void O() {
        List list;
        O = true;
        // A fresh connection is made on every O call, since P drops the previous one.
        this.chromeCustomTabsHelper = new gf1(this);
        Context context = V();
        List defaultPackages = CollectionsKt.listOf("com.android.chrome");
        PackageManager packageManager = context.getPackageManager();
        // The handler for a plain http VIEW intent is the default browser. It goes first, so it is
        // preferred over Chrome. For example, a default browser X gives [X, "com.android.chrome"].
        ResolveInfo resolveActivity = packageManager.resolveActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://")), 0);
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
        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
        Iterator it = list.iterator();
        String str = null;
        while (true) {
            if (!it.hasNext()) {
                // On API 30 and up, package visibility rules can hide browsers, so an empty result
                // is logged there.
                if (Build.VERSION.SDK_INT >= 30) {
                    Log.w("CustomTabsClient", "Unable to find any Custom Tabs packages, you may need to add a <queries> element to your manifest. See the docs for CustomTabsClient#getPackageName.");
                }
                break;
            }
            String candidate = (String) it.next();
            intent.setPackage(candidate);
            // The first package that exposes the Custom Tabs service wins; str stays null when
            // none does.
            if (packageManager.resolveService(intent, 0) != null) {
                str = candidate;
                break;
            }
        }
        Context bindContext = V();
        CustomTabsServiceConnection connection = this.chromeCustomTabsHelper;
        NullChecksKt.checkNotNull(connection);
        // A failed bind, or no package to bind to, clears the field so that P does not unbind a
        // connection that was never bound.
        if (str == null || !CustomTabsClient.bindCustomTabsService(bindContext, str, connection)) {
            this.chromeCustomTabsHelper = null;
        }
    }

    @Override
    public final void P() {
        CustomTabsServiceConnection connection = this.chromeCustomTabsHelper;
        if (connection != null) {
            Context context = p();
            if (context != null) {
                context.unbindService(connection);
            }
        }
        // Cleared after unbinding, so a second P call does not unbind twice.
        this.chromeCustomTabsHelper = null;
        O = true;
    }
}
