/*
 * Lists selectable nodes with pull-to-refresh and a toolbar menu for buying premium and choosing
 * the sort order. NodeSelectorViewModel is shared with the activity. refresh runs on start, on
 * each pull and after a successful purchase. Its nodes and loading streams drive the list, the
 * spinner and the menu. Each new node list invalidates the menu so that onPrepareMenu can decide
 * again whether the buy item shows. Tapping a row goes straight to selectNode.
 */
package com.dratanix.ui.popup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dratanix.PopupActivity
import com.dratanix.R
import unnamed.MixedAdapter
import unnamed.NodeSelectorViewModel

class NodeSelectorFragmentV2 : Fragment(),
    SwipeRefreshLayout.OnRefreshListener,
    MenuProvider {

  private val viewModel by activityViewModels<NodeSelectorViewModel>()

  private lateinit var toolbar: Toolbar
  private lateinit var pullDownRefresh: SwipeRefreshLayout
  private lateinit var listAdapter: MixedAdapter

  /**
   * Registered as a field so it exists before the fragment starts, as the result API requires;
   * only RESULT_OK from the purchase screen triggers a reload.
   */
  private val iapLauncher = registerForActivityResult(StartActivityForResult()) { result ->
    if (result.resultCode == Activity.RESULT_OK) viewModel.refresh()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    toolbar = view.findViewById(R.id.toolbar)
    toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
    toolbar.setNavigationOnClickListener { requireActivity().finish() }
    // The toolbar calls back into onCreateMenu, onPrepareMenu and onMenuItemSelected below.
    toolbar.addMenuProvider(this)

    val context = context
    if (context != null) {
      pullDownRefresh = view.findViewById(R.id.pulldownrefresh)
      pullDownRefresh.setOnRefreshListener(this)
      pullDownRefresh.setColorSchemeColors(
          ContextCompat.getColor(context, R.color.swipe_1),
          ContextCompat.getColor(context, R.color.swipe_2),
          ContextCompat.getColor(context, R.color.swipe_3),
          ContextCompat.getColor(context, R.color.swipe_4)
      )
    }

    // Both callback values are cast to Long before selectNode; a value of any other type throws
    // ClassCastException.
    listAdapter = MixedAdapter { id, flags -> viewModel.selectNode(id as Long, flags as Long) }

    val listView = view.findViewById<RecyclerView>(R.id.listView)
    listView.layoutManager = LinearLayoutManager(listView.context)
    listView.adapter = listAdapter

    viewModel.nodes.observe(viewLifecycleOwner) { nodes ->
      listAdapter.submitList(nodes)
      // The menu was cleared while no nodes had arrived.
      toolbar.invalidateMenu()
      pullDownRefresh.isRefreshing = false
    }
    viewModel.loading.observe(viewLifecycleOwner) { isLoading ->
      pullDownRefresh.isRefreshing = isLoading
      // Returns early when the menu has no buy_premium item or the item has no icon, as after the
      // menu is cleared; otherwise the icon is tinted plain while loading and crown-coloured when
      // idle.
      val drawable = toolbar.menu.findItem(R.id.buy_premium)?.icon ?: return@observe
      drawable.setTint(ContextCompat.getColor(view.context, if (isLoading) R.color.icon else R.color.iconCrown))
    }
    viewModel.errors.observe(viewLifecycleOwner) { errors ->

    }

    // Trigger initial load
    viewModel.refresh()
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_node_selector_v2, container, false)
  }

  override fun onRefresh() {
    viewModel.refresh()
  }

  override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
    menuInflater.inflate(R.menu.menu_node_selector, menu)
    // Applying the prepare rules right after inflating means the first display already matches the
    // node list.
    onPrepareMenu(menu)
  }

  /**
   * Null nodes clear the whole menu. If flags has bit 2 set and premiumSlots is non-zero, the buy
   * item is hidden; for example, flags 3 with 1 slot hides it. Flags 1, or flags 2 with 0 slots,
   * shows it tinted with the crown colour.
   */
  override fun onPrepareMenu(menu: Menu) {
    val context = context ?: return
    val nodeList = viewModel.nodes.value

    if (nodeList == null) {
      menu.clear()
    } else if ((nodeList.flags and 2) != 0 && nodeList.premiumSlots != 0) {
      val item = menu.findItem(R.id.buy_premium)
      item.isEnabled = false
      item.isVisible = false
    } else {
      menu.findItem(R.id.buy_premium)?.let { item ->
        item.isEnabled = true
        item.isVisible = true
        item.icon?.let {
          it.setTint(context.getColor(R.color.iconCrown))
        }
      }
    }
  }

  override fun onMenuItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      R.id.buy_premium -> {
        openIapScreen()
        true
      }

      R.id.sort_by_name -> {
        // Only the preference is written; nothing here re-sorts or reloads the list, and without a
        // context the item is reported as unhandled.
        val sharedPrefs = context?.getSharedPreferences("settings", Context.MODE_PRIVATE) ?: return false

        sharedPrefs.edit {
          putString("settings_node_list_sort_by", "name")
        }

        true
      }

      R.id.sort_by_delay -> {
        val sharedPrefs = context?.getSharedPreferences("settings", Context.MODE_PRIVATE) ?: return false

        sharedPrefs.edit {
          putString("settings_node_list_sort_by", "delay")
        }

        true
      }

      else -> false
    }
  }

  /**
   * Opens PopupActivity with an extra naming the layout to show; the outcome comes back to
   * iapLauncher.
   */
  private fun openIapScreen() {
    val intent = Intent(context, PopupActivity::class.java).apply {
      putExtra("com.dratanix.extra.LAYOUT", R.layout.activity_iap)
    }

    iapLauncher.launch(intent)
  }
}
