/*
 * Shows the split-tunnel settings: a switch and two tabs, user apps and system apps, shown in a
 * ViewPager2 through TabsAdapter. Both are stored in the private "settings" preferences. The
 * switch is saved on every toggle. The app lists are loaded by SplitTunnelViewModel on the IO
 * dispatcher, and its loadState controls the spinner. The checked package names are saved only in
 * onDestroy, as a single string set.
 */
package com.dratanix.ui.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.tabs.TabLayoutMediator
import com.dratanix.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.SplitTunnelViewModel
import unnamed.TabsAdapter

class SplitTunnel : Fragment() {
    /**
     * Set in onViewCreated and read again in onDestroy, when the app selection is saved.
     */
    private lateinit var settings: SharedPreferences

    private lateinit var toolbar: Toolbar
    private var spinnerStub: View? = null
    private lateinit var viewPager: ViewPager2

    private val viewModel: SplitTunnelViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_settings_split_tunnel, container, false)
    }

    /**
     * Merges the selected packages from both lists into one set, so a package in both is stored
     * once. Until both lists are loaded nothing is written, so the saved selection stays.
     */
    override fun onDestroy() {
        val selectedApps = mutableSetOf<String>()
        viewModel.userApps.value?.let { list ->
            list.forEach {
                if (it.checked)
                    selectedApps.add(it.packageName)
            }
        }
        viewModel.systemApps.value?.let { list ->
            list.forEach {
                if (it.checked)
                    selectedApps.add(it.packageName)
            }
        }
        if (viewModel.loadState.value == true) settings.edit {
            putStringSet(SETTING_PER_APP_VPN, selectedApps)
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no context, this returns before any view is set up, so the toolbar, switch and
        // pager are left unconfigured.
        settings = context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) ?: return

        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
        toolbar.setNavigationOnClickListener { findNavController().navigateUp() }

        spinnerStub = view.findViewById(R.id.spinner_stub)
        view.findViewById<SwitchMaterial>(R.id.switch_split_tunnel).apply {
            isChecked = settings.getBoolean(SETTING_SPLIT_TUNNEL, false)
            // Each toggle is written straight away, separately from the app selection, which is
            // saved only in onDestroy.
            setOnCheckedChangeListener { _, isChecked ->
                settings.edit {
                    putBoolean(SETTING_SPLIT_TUNNEL, isChecked)
                }
            }
        }

        viewPager = view.findViewById(R.id.pager)
        viewPager.adapter = TabsAdapter(this)

        // Tab titles are looked up by position in tabTitleResIds, which holds two entries. An
        // adapter with a third page would go past the end of the array.
        TabLayoutMediator(view.findViewById(R.id.tabs), viewPager) { tab, position ->
            tab.text = getString(tabTitleResIds[position])
        }.attach()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // The spinner shows until loadState becomes true. Observing with viewLifecycleOwner ties
        // this observer to the current view, so it is registered again each time the view is
        // rebuilt.
        viewModel.loadState.observe(viewLifecycleOwner) {
            if (it) {
                spinnerStub?.visibility = View.GONE
            }
            else {
                spinnerStub?.visibility = View.VISIBLE
            }
        }

        if (context == null) {
            return
        }
        // load the app lists on a background thread
        lifecycleScope.launch(Dispatchers.IO) {
            context?.let { viewModel.load(it) }
        }
    }

    companion object {
        private const val PREFS_NAME = "settings"
        /**
         * This key holds the set of checked package names written in onDestroy.
         */
        private const val SETTING_PER_APP_VPN = "per_app_vpn"
        private const val SETTING_SPLIT_TUNNEL = "switch_split_tunnel"

        private val tabTitleResIds = arrayOf(
                R.string.settings_item_user_apps,
                R.string.settings_item_system_apps
        )
    }
}
