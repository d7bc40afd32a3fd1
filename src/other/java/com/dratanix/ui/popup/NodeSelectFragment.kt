/*
 * Shows a node list as swipeable tabs with pull-to-refresh, a sort menu and a permission popup,
 * all driven by NodeSelectViewModel. onViewCreated wires the views, registers observers on the
 * model's nodeList and status LiveData, then calls load(). Each nodeList update feeds the tab
 * adapter, rebuilds the menu through invalidateOptionsMenu and may open the permission popup.
 * Status bits drive the refresh spinner and the back button. Menu choices write the sort key to
 * the "settings" preferences or open the same popup.
 */
package com.dratanix.ui.popup

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import androidx.viewpager2.widget.ViewPager2
import com.dratanix.Connection
import com.dratanix.PopupActivity
import com.dratanix.R
import nodeselect.NodeKindTabAdapter
import nodeselect.NodeSelectViewModel

class NodeSelectFragment : Fragment(), OnRefreshListener, MenuProvider {
    private val viewModel by viewModels<NodeSelectViewModel>()
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment reaches STARTED. The result callback is empty, so any popup outcome is ignored.
     */
    private val popupLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    /**
     * These lateinit views are assigned in onViewCreated. Reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar
    lateinit var viewPager: ViewPager2
    lateinit var nodeKindTabAdapter: NodeKindTabAdapter
    lateinit var pullDownRefresh: SwipeRefreshLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_node_select, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbar = view.findViewById(R.id.toolbar)

        toolbar.apply {
            setNavigationIcon(R.drawable.icon_chevron_left)
            setNavigationOnClickListener {
                // The activity finishes only when a status value exists and its STATUS_CLOSE bit
                // is clear. A null status does nothing.
                viewModel.status.value?.apply {
                    if ((status and Connection.NodeListController.STATUS_CLOSE) != 0)
                        true
                    else requireActivity().finishWithoutAnimation()
                }
            }
        }

        // The refresh view is bound only when the fragment has a context. The page callback below
        // reads pullDownRefresh, so it relies on this binding.
        context?.apply {
            pullDownRefresh = view.findViewById(R.id.pull_down_refresh)
            pullDownRefresh.setOnRefreshListener(this@NodeSelectFragment)
            pullDownRefresh.setColorSchemeColors(
                ContextCompat.getColor(this, R.color.red_500),
                ContextCompat.getColor(this, R.color.yellow_500),
                ContextCompat.getColor(this, R.color.green_500),
                ContextCompat.getColor(this, R.color.blue_500)
            )
        }

        nodeKindTabAdapter = NodeKindTabAdapter(0, this)
        viewPager = view.findViewById<ViewPager2>(R.id.view_pager).apply {
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    // A nonzero offset means a horizontal swipe is in progress. Disabling the
                    // refresh view then keeps a vertical pull from starting mid-swipe, and it is
                    // re-enabled once the page settles at offset 0.
                    pullDownRefresh.isEnabled = positionOffset == 0F
                }
            })
            adapter = nodeKindTabAdapter
        }

        viewPager.setPageTransformer { page, position ->

        }

        viewModel.apply {
            nodeList.observe(viewLifecycleOwner) {
                // Null nodes or delays become empty collections, so the adapter never receives
                // null.
                nodeKindTabAdapter.nodeList = it.nodes ?: listOf()
                nodeKindTabAdapter.nodeListDelay = it.nodeDelays ?: LongArray(0) { 0 }
                // Rebuilding the menu makes onPrepareMenu run again with the new list value.
                requireActivity().invalidateOptionsMenu()

                if (it.lossGroupFlag != 0)
                    popupLauncher.launch(Intent(context, PopupActivity::class.java).apply {
                        putExtra("com.dratanix.extra.LAYOUT", R.layout.fragment_permission_loss)
                    })
            }

            status.observe(viewLifecycleOwner) {
                // The spinner follows the STATUS_PULL bit, so it stops only when the model clears
                // that bit.
                pullDownRefresh.isRefreshing =
                    (it.status and Connection.NodeListController.STATUS_PULL) != 0
            }

            // load() runs after both observers are registered, so its first results reach them.
            load()
        }
    }

    override fun onRefresh() {
        viewModel.load()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.node_sort_by_name -> {
                // Returning false when no context is attached leaves the item unhandled. Otherwise
                // the preference key is set to "name" or "delay".
                if (context?.getSharedPreferences("settings", 0) == null) return false

                context
                    ?.getSharedPreferences("settings", 0)
                    ?.edit()
                    ?.putString("settings_node_list_sort_by", "name")
                    ?.apply()
            }

            R.id.node_sort_by_delay -> {
                if (context?.getSharedPreferences("settings", 0) == null) return false

                context
                    ?.getSharedPreferences("settings", 0)
                    ?.edit()
                    ?.putString("settings_node_list_sort_by", "delay")
                    ?.apply()
            }

            R.id.node_permission -> {
                popupLauncher.launch(Intent(context, PopupActivity::class.java).apply {
                    putExtra("com.dratanix.extra.LAYOUT", R.layout.fragment_permission_loss)
                })
            }

            else -> return false
        }

        // Every handled item returns true. Unknown ids return false from the else branch.
        return true
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.node_select, menu)
        // Calling onPrepareMenu here applies the permission item's visibility as soon as the menu
        // is inflated.
        onPrepareMenu(menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // With no list value yet, the menu keeps its inflated state. Example: status 3 with
        // lossGroupFlag 1 hides the permission item, while status 1 shows it.
        viewModel.nodeList.value?.apply {
            if (((status and 2) != 0) && lossGroupFlag != 0) {
                menu.findItem(R.id.node_permission).apply {
                    isEnabled = false
                    isVisible = false
                }
            } else menu.findItem(R.id.node_permission)?.apply {
                isEnabled = true
                isVisible = true
            }
        } ?: return
    }
}
