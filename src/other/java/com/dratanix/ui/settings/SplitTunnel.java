/*
 * Runs a per-app VPN selection screen: a switch stored under "switch_split_tunnel", a ViewPager2
 * of two app lists, and a TabLayout tied to that pager. onViewCreated opens the "settings"
 * preferences, binds the switch and pager, attaches a TabLayoutMediator by hand and starts
 * SplitTunnelLoader on the fragment's lifecycle scope. onDestroy gathers the checked package names
 * from the two lists held by SplitTunnelViewModel and writes them as one set under "per_app_vpn",
 * through the preferences that onViewCreated stored in settings.
 */
package com.dratanix.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.n1_2;
import androidx.lifecycle.ViewModelLazy;
import androidx.viewpager2.widget.ViewPager2;

import callbacks.TabConfigurationStrategy;

import com.google.android.material.datepicker.l_2;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;
import com.dratanix.R;

import dispatch.AppDispatchers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import listeners.SwitchCheckedListener;

import app.popup.task.FragmentExtrasSupplier;
import app.popup.task.TabPagerAdapter;

import reflect.Reflection;

import scopes.LifecycleScopes;

import settings.SplitTunnelItem;
import settings.SplitTunnelLoader;
import settings.SplitTunnelViewModel;

import tabs.PagerAdapterObserver;
import tabs.TabLayoutMediator;
import tabs.TabLayoutOnPageChangeCallback;
import tabs.ViewPagerOnTabSelectedListener;

import util.MathUtils;

import viewmodels.ViewModelLazies;

public final class SplitTunnel extends Fragment {
    public static final Integer[] tabTitles;
    /**
     * Assigned in onViewCreated only when a context is available; onDestroy writes through it.
     */
    public SharedPreferences settings;
    public Toolbar toolbar;
    public ViewPager2 viewPager;
    public final ViewModelLazy viewModel$delegate;

    static {
        tabTitles = new Integer[]{
                R.string.settings_item_user_apps,
                R.string.settings_item_system_apps
        };
    }

    public SplitTunnel() {
        viewModel$delegate = ViewModelLazies.createViewModelLazy(
                this,
                Reflection.getOrCreateKotlinClass(SplitTunnelViewModel.class),
                new n1_2(23, this),
                new FragmentExtrasSupplier(this, 10),
                new n1_2(24, this)
        );
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        int resourceId = R.layout.fragment_settings_split_tunnel;
        View output = inflater.inflate(
                resourceId,
                container,
                false
        );
        return output;
    }

    @Override
    public final void onDestroy() {
        // Persist the packages checked in both app lists
        Set<String> result = new LinkedHashSet<>();
        ViewModelLazy viewModelLazy = viewModel$delegate;
        SplitTunnelViewModel viewModel = (SplitTunnelViewModel) viewModelLazy.getValue();
        Object data = viewModel.baseCount.d();
        List itemList = (List) data;
        // A null list adds nothing. When both lists are null, an empty set is written under
        // "per_app_vpn".
        if (itemList != null) {
            Iterator splitItr = itemList.iterator();
            while (splitItr.hasNext()) {
                SplitTunnelItem item = (SplitTunnelItem) splitItr.next();
                boolean isChecked = item.isChecked;
                if (isChecked) {
                    String name = item.packageName;
                    result.add(name);
                }
            }
        }
        viewModel = (SplitTunnelViewModel) viewModelLazy.getValue();
        data = viewModel.baseCountView.d();
        itemList = (List) data;
        if (itemList != null) {
            Iterator nextItr = itemList.iterator();
            while (true) {
                if (!nextItr.hasNext()) {
                    break;
                }
                Object rawNextItem = nextItr.next();
                SplitTunnelItem nextItem = (SplitTunnelItem) rawNextItem;
                boolean isChecked = nextItem.isChecked;
                if (isChecked) {
                    String persistedApp = nextItem.packageName;
                    result.add(persistedApp);
                }
            }
        }

        SharedPreferences prefs = settings;
        String entryKey = "per_app_vpn";
        // apply() updates the in-memory preferences at once and writes to disk in the background;
        // it runs before super.onDestroy.
        prefs.edit().putStringSet(entryKey, result).apply();
        super.onDestroy();
    }

    @Override
    public final void onViewCreated(
            View view,
            Bundle savedInstanceState
    ) {
        // getContext returns null once the fragment is detached. Then the method returns before
        // wiring anything, and settings keeps its earlier value.
        SharedPreferences prefs = null;
        Context context = this.getContext();
        if (context != null) {
            String prefsKey = "settings";
            int prefsFlags = 0;
            // Flag 0 is Context.MODE_PRIVATE, the ordinary app-private preferences file.
            prefs = context.getSharedPreferences(
                    prefsKey,
                    prefsFlags
            );
        }
        if (prefs == null) {
            return;
        }

        this.settings = prefs;

        View toolbarWrapper = view.findViewById(
                R.id.toolbar
        );
        Toolbar typedToolbar = (Toolbar) toolbarWrapper;
        this.toolbar = typedToolbar;

        toolbar.setNavigationIcon(
                R.drawable.ic_baseline_arrow_back_24
        );

        l_2 navListener = new l_2(10, this);
        toolbar.setNavigationOnClickListener(navListener);

        View checkedView = view.findViewById(
                R.id.switch_split_tunnel
        );
        SwitchMaterial switchMaterial = (SwitchMaterial) checkedView;

        SharedPreferences currentPrefs = this.settings;
        // A missing key leaves the switch off.
        boolean checkedValue = currentPrefs.getBoolean("switch_split_tunnel", false);
        switchMaterial.setChecked(checkedValue);

        SwitchCheckedListener checkedListener = new SwitchCheckedListener(1, this);
        switchMaterial.setOnCheckedChangeListener(checkedListener);

        View pagerView = view.findViewById(R.id.pager);
        viewPager = (ViewPager2) pagerView;
        // The adapter must be set before the mediator is attached, because attaching throws when
        // the pager has no adapter.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(1, this);
        viewPager.setAdapter(tabPagerAdapter);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        ViewPager2 viewPager2 = viewPager;

        TabConfigurationStrategy tabConfigurationStrategy = new TabConfigurationStrategy(14, this);
        TabLayoutMediator mediator = new TabLayoutMediator(
                tabLayout,
                viewPager2,
                tabConfigurationStrategy
        );
        // Attach the mediator so the tabs follow the pager
        boolean mediatorFlag = mediator.attached;
        if (mediatorFlag) {
            String mediatorMsg = "TabLayoutMediator is already attached";
            IllegalStateException mediatorException = new IllegalStateException(mediatorMsg);
            throw mediatorException;
        }

        // The mediator keeps the pager's adapter so it can register an observer on it and build
        // tabs from it further down.
        mediator.adapter = viewPager2.getAdapter();
        if (mediator.adapter == null) {
            String adapterMsg = "TabLayoutMediator attached before ViewPager2 has an adapter";
            IllegalStateException adapterException = new IllegalStateException(adapterMsg);
            throw adapterException;
        }

        mediator.attached = true;
        // Added straight to the pager's external callback list, so swiping between pages moves the
        // selected tab and indicator.
        TabLayoutOnPageChangeCallback callback = new TabLayoutOnPageChangeCallback(tabLayout);
        ((List) viewPager2.mExternalPageChangeCallbacks.mCallbacks).add(callback);

        // This listener works the other way: selecting a tab moves the pager. It is added only if
        // the list does not already contain an equal one.
        ViewPagerOnTabSelectedListener tabSelectedListener = new ViewPagerOnTabSelectedListener(
                viewPager2,
                true
        );
        ArrayList tabSelectedListeners = tabLayout.selectedListeners;
        boolean contains = tabSelectedListeners.contains(tabSelectedListener);
        if (!contains) {
            tabSelectedListeners.add(tabSelectedListener);
        }

        // The observer lets the mediator rebuild the tabs when the adapter's data changes, and
        // populateTabsFromPagerAdapter builds the first set.
        PagerAdapterObserver pagerObserver = new PagerAdapterObserver(mediator);
        mediator.adapter.registerAdapterDataObserver(pagerObserver);
        mediator.populateTabsFromPagerAdapter();
        int currentItem = viewPager2.getCurrentItem();
        float offset = 0.0f;
        boolean updateSelectedTabView = true;
        boolean updateIndicator = true;
        boolean alsoUpdateSelectedTab = true;
        // Syncs the tab strip to the pager's current page with offset 0. If the pager is on page
        // 1, tab 1 is selected and the indicator sits fully under it.
        tabLayout.setScrollPosition(currentItem, offset, updateSelectedTabView, updateIndicator, alsoUpdateSelectedTab);
        Context context3 = this.getContext();
        // The loader is launched with the main dispatcher on the fragment's lifecycle scope, and
        // only while a context is available.
        if (context3 != null) {
            SplitTunnelLoader loadInstalledPackages = new SplitTunnelLoader(this, null);
            MathUtils.launch(
                    LifecycleScopes.getLifecycleScope(this),
                    AppDispatchers.Main,
                    loadInstalledPackages,
                    2
            );
        }
    }
}
