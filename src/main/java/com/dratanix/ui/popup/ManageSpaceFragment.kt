/*
 * Shows a one-row list with a cache size and reloads it on pull-down. loadCacheSize reads the size
 * from MagnetAccess, wraps it in one CacheItem and sets cacheItemsMutable on the activity-scoped
 * view model. The cacheItems observer hands the list to MixedAdapter and stops the refresh
 * spinner. The first load and every pull take this same path.
 */
package com.dratanix.ui.popup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dratanix.MagnetAccess
import com.dratanix.R
import kotlinx.coroutines.launch
import unnamed.CacheItem
import unnamed.ManageSpaceViewModel
import unnamed.MixedAdapter

class ManageSpaceFragment : Fragment(),
    SwipeRefreshLayout.OnRefreshListener {

    private val viewModel by activityViewModels<ManageSpaceViewModel>()

    private var toolbar: Toolbar? = null
    private var pullDownRefresh: SwipeRefreshLayout? = null
    private var adapter: MixedAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_manage_space, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar?.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
        toolbar?.setNavigationOnClickListener { requireActivity().finish() }

        // Without a context the swipe layout is left unbound, so pullDownRefresh stays null and
        // the later isRefreshing writes do nothing.
        val context = context
        if (context != null) {
            pullDownRefresh = view.findViewById(R.id.pulldownrefresh)
            pullDownRefresh?.setOnRefreshListener(this)
            pullDownRefresh?.setColorSchemeColors(
                ContextCompat.getColor(context, R.color.swipe_1),
                ContextCompat.getColor(context, R.color.swipe_2),
                ContextCompat.getColor(context, R.color.swipe_3),
                ContextCompat.getColor(context, R.color.swipe_4)
            )
        }

        adapter = MixedAdapter(this)
        val listView = view.findViewById<RecyclerView>(R.id.listView)
        listView.layoutManager = LinearLayoutManager(listView.context)
        listView.adapter = adapter
        viewModel.cacheItems.observe(viewLifecycleOwner) {
            adapter?.apply {
                submitList(it)
            }
            // A pull ends once the size is read again.
            pullDownRefresh?.isRefreshing = false
        }

        // lifecycleScope belongs to the fragment, not its view, so this load is cancelled only
        // when the fragment is destroyed.
        lifecycleScope.launch {
            loadCacheSize()
        }
    }

    /**
     * A pull repeats the same load as the first display; the spinner is cleared by the observer,
     * not here.
     */
    override fun onRefresh() {
        lifecycleScope.launch {
            loadCacheSize()
        }
    }

    /**
     * Suspends on MagnetAccess.cacheSize(), then publishes a fresh one-item list. The whole list
     * is replaced each time, so repeated refreshes never add rows.
     */
    private suspend fun loadCacheSize() {
        val cacheSize = MagnetAccess.cacheSize()
        val cacheItem = CacheItem(
            title = getString(R.string.erase_all_cache),
            desc = getString(R.string.cache_data_size),
            cacheSize = cacheSize
        )
        val items = listOf(cacheItem)
        viewModel.cacheItemsMutable.value = items
    }
}
