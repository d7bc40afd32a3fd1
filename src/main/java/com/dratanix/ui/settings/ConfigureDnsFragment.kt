/*
 * Lets the user choose automatic or manual DNS and edit a list of custom servers. Setting up the
 * view builds a RecyclerView with dividers and swipe handling and wires the options, the add
 * button and the toolbar submit. After view state is restored, observers are attached to the
 * fragment-scoped DnsViewModel; a state already held is applied at once, otherwise a load is
 * launched. applyDnsState is the single place that turns a DnsState into UI: it hides the spinner,
 * diffs the server rows into the adapter and selects the mode.
 */
package com.dratanix.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.ViewAnimator
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratanix.R
import kotlinx.coroutines.launch
import unnamed.DnsCallback
import unnamed.DnsConfigClickListener
import unnamed.DnsDiffCallback
import unnamed.DnsListAdapter
import unnamed.DnsState
import unnamed.DnsViewModel
import unnamed.SubmitStateUpdater
import unnamed.SwipeCallback

class ConfigureDnsFragment : Fragment() {
    lateinit var toolbar: Toolbar
    var spinnerStub: View? = null
    @JvmField var automaticOption: RadioButton? = null
    @JvmField var manualOption: RadioButton? = null
    var automaticGroup: View? = null
    var manualGroup: View? = null
    @JvmField var viewSwitcher: ViewAnimator? = null
    var customDnsList: RecyclerView? = null
    @JvmField var addCustomDnsButton: View? = null

    /**
     * Assigned in onViewCreated; applyDnsState reads it inside its try, so an early call is
     * swallowed rather than crashing.
     */
    lateinit var listAdapter: DnsListAdapter

    /**
     * Fragment-scoped, unlike the activity-scoped models of the other settings screens, so DNS
     * edits live only as long as this fragment.
     */
    val viewModel by viewModels<DnsViewModel>()

    fun applyDnsState(state: DnsState) {
        try {
            setSpinnerVisible(false)

            // Copying keeps later changes to state.servers out of the adapter.
            val newRows = ArrayList(state.servers)
            // The adapter's current list is the diff's "before" side and must be read before it is
            // replaced below.
            val oldRows = listAdapter.items

            val diffResult =
                    DiffUtil.calculateDiff(
                            DnsDiffCallback(oldRows, 0, newRows))

            // Items are replaced before dispatching, so the insert, remove and move notifications
            // describe the list the adapter now holds.
            listAdapter.items = ArrayList(newRows)
            diffResult.dispatchUpdatesTo(listAdapter)

            // Only the exact string "manual" picks the manual page (child 1); any other mode,
            // including an unknown one, falls back to automatic (child 0).
            if (state.mode == "manual") {
                manualOption?.isChecked = true
                viewSwitcher?.displayedChild = 1
            } else {
                automaticOption?.isChecked = true
                viewSwitcher?.displayedChild = 0
            }
        } catch (_: Throwable) {
            // no-op on binding failures
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_settings_configure_dns, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up toolbar
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
        toolbar.setNavigationOnClickListener(DnsConfigClickListener(this, 1))

        spinnerStub = view.findViewById(R.id.spinner_stub)
        // The spinner stays up until the first DnsState is applied.
        setSpinnerVisible(true)

        viewSwitcher = view.findViewById(R.id.view_switcher)

        automaticGroup = view.findViewById(R.id.group_automatic)
        manualGroup = view.findViewById(R.id.group_manual)
        automaticOption = view.findViewById(R.id.option_automatic)
        manualOption = view.findViewById(R.id.option_manual)

        automaticOption?.setOnClickListener(DnsConfigClickListener(this, 2))
        manualOption?.setOnClickListener(DnsConfigClickListener(this, 3))

        addCustomDnsButton = view.findViewById(R.id.add_custom_dns)
        addCustomDnsButton?.setOnClickListener(DnsConfigClickListener(this, 4))

        // Create the list adapter and a decoration for painting dividers between its rows.
        listAdapter = DnsListAdapter(requireContext(), DnsCallback(this, 3))

        val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)

        customDnsList = view.findViewById(R.id.custom_dns_list)
        customDnsList?.run {
            setLayoutManager(LinearLayoutManager(context))
            setAdapter(listAdapter)
            addItemDecoration(dividerItemDecoration)
        }

        // Set up touch helper for swiping rows in that list.
        val touchHelper = ItemTouchHelper(SwipeCallback(listAdapter))

        touchHelper.attachToRecyclerView(customDnsList)

        // The submit control lives inside the toolbar layout; its text child goes to the updater
        // with it.
        val submit = toolbar.findViewById<View>(R.id.submit)
        submit.setOnClickListener(DnsConfigClickListener(this, 0))
        val submitText = submit.findViewById<View>(R.id.submit_text)

        viewModel.submitState.observe(
            viewLifecycleOwner,
            SubmitStateUpdater(submit, submitText, 0))
    }

    /**
     * Observers are attached here rather than in onViewCreated, so a state applied afterwards
     * overrides the checked state the RadioButtons restore on their own.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        viewModel.dnsState.observe(viewLifecycleOwner, DnsCallback(this, 0))
        viewModel.statusMessage.observe(viewLifecycleOwner, DnsCallback(this, 1))
        viewModel.navigationEvent.observe(viewLifecycleOwner, DnsCallback(this, 2))

        // Show the current state, or load it when none is available yet.
        val state = viewModel.dnsState.value
        // A null value means no state has been produced yet; the load runs in the fragment's
        // lifecycleScope, and the early return leaves the spinner showing.
        if (state == null) {
            lifecycleScope.launch {
                viewModel.load()
            }
            return
        }
        applyDnsState(state)
    }

    /**
     * GONE rather than INVISIBLE, so the hidden spinner takes no layout space.
     */
    fun setSpinnerVisible(visible: Boolean) {
        spinnerStub?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
