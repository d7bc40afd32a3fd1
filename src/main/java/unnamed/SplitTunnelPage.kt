/*
 * Shows one of the split-tunnel view model's two app lists, sharing that model with the parent
 * fragment, so a tap's checked flag lands on the same items the parent reads.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** One list of apps in split tunnel; a tap checks or unchecks the app. */
class SplitTunnelPage : Fragment() {
    private val viewModel: SplitTunnelViewModel by viewModels({ requireParentFragment() })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        // Page 0 shows user apps, and any other page number shows system apps.
        val apps = if (requireArguments().getInt("page") == 0) viewModel.userApps else viewModel.systemApps
        // A tap sets checked on the item at that position in the current list. Before the list
        // loads, or for a position past its end, nothing changes.
        val adapter = MixedAdapter({ position, checked ->
            apps.value?.getOrNull(position as Int)?.checked = checked as Boolean
        }, 0)
        list.adapter = adapter
        apps.observe(viewLifecycleOwner) { adapter.submitList(it) }
        return list
    }

    companion object {
        fun of(page: Int) = SplitTunnelPage().apply { arguments = Bundle().apply { putInt("page", page) } }
    }
}
