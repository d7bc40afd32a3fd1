/*
 * Shows node lists in a swipeable pager with pull-to-refresh and a subscribe menu action.
 * onViewCreated wires the toolbar, the refresh layout and the pager, then calls refreshNodes.
 * refreshNodes starts a node list loader and a user info loader on the fragment's lifecycle scope
 * while the refresh spinner shows. The subscribe item starts PopupActivity through a launcher
 * registered in the constructor, whose result goes to a ResultDispatcher.
 */
package com.dratanix.ui.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.j_2;
import androidx.fragment.app.n1_2;
import androidx.lifecycle.ViewModelLazy;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import c.StartActivityForResult;

import com.google.android.material.datepicker.l_2;
import com.dratanix.PopupActivity;
import com.dratanix.R;

import f7.Reflection;

import java.util.List;

import l0.MenuProvider;

import n4.FragmentKt;

import app.home.actions.ResultDispatcher;

import app.popup.task.FragmentExtrasSupplier;
import app.popup.task.NodeListLoader;
import app.popup.task.NodeListViewModel;
import app.popup.task.TabPagerAdapter;
import app.popup.task.UserInfoLoader;

import w4.FragmentViewModels;

import w5.PageTransformer;

import w6.MathUtils;

import y1.OnRefreshListener;

public final class NodeSelectFragment extends Fragment implements OnRefreshListener, MenuProvider {

    public static final int $stable = 0;
    /**
     * Registered in the constructor because AndroidX requires result registration before the
     * fragment is created; the menu action only launches it later.
     */
    public final ActivityResultLauncher subscribeLauncher;
    public TabPagerAdapter nodeKindTabAdapter;
    public SwipeRefreshLayout pullDownRefresh;
    public ViewPager2 viewPager;
    public Toolbar toolbar;
    /**
     * Resolved lazily on the first getValue, so no view model is built while the fragment is
     * constructed.
     */
    public final ViewModelLazy viewModel = FragmentViewModels.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(NodeListViewModel.class), new n1_2(6, this), new FragmentExtrasSupplier(this, 2), new n1_2(7, this));

    public NodeSelectFragment() {
        ResultDispatcher resultDispatcher = new ResultDispatcher(2, new j_2(6, this));
        StartActivityForResult contract = new StartActivityForResult();
        subscribeLauncher = registerForActivityResult(contract, resultDispatcher);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_node_select, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        this.toolbar.setNavigationOnClickListener(new l_2(6, this));
        this.pullDownRefresh = (SwipeRefreshLayout) view.findViewById(R.id.pulldownrefresh);
        this.pullDownRefresh.setOnRefreshListener(this);
        // The page change callback below is added before setAdapter, so it is in place for the
        // first pages the adapter supplies.
        this.nodeKindTabAdapter = new TabPagerAdapter(0, this);
        this.viewPager = (ViewPager2) view.findViewById(R.id.pager);
        // registers the page change callback directly in the pager's callback list
        ((List) this.viewPager.n.b).add(new androidx.viewpager2.adapter.c_2(2, this));
        this.viewPager.setAdapter(this.nodeKindTabAdapter);
        this.viewPager.setPageTransformer(new PageTransformer());
        // Runs on every view creation, so coming back from the back stack reloads the lists.
        refreshNodes();
    }

    /**
     * Needs onViewCreated to have run first, because pullDownRefresh is dereferenced without a
     * null check.
     */
    public final void refreshNodes() {
        // Turns the spinner on only when it is off, so a refresh started by a pull, where the
        // layout already shows it, is left alone.
        if (!this.pullDownRefresh.isRefreshing()) {
            this.pullDownRefresh.setRefreshing(true);
        }
        // Both loaders get this fragment and are started back to back; nothing here waits for the
        // first before starting the second.
        MathUtils.launch(FragmentKt.getLifecycleScope(this), null, new NodeListLoader(this, null), 3);
        MathUtils.launch(FragmentKt.getLifecycleScope(this), null, new UserInfoLoader(this, null), 3);
    }

    @Override
    public final void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_subscribe, menu);
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem menuItem) {
        // Returning false for any other item lets other menu providers handle it.
        if (menuItem.getItemId() != R.id.action_subscribe) {
            return false;
        }
        Intent intent = new Intent(getContext(), PopupActivity.class);
        intent.putExtra("com.dratanix.extra.LAYOUT", R.layout.activity_iap);
        subscribeLauncher.launch(intent);
        return true;
    }
}
