/*
 * Loads the node catalog and turns it into selector rows. refresh fetches in viewModelScope, reads
 * the sort choice from the "settings" preferences and publishes a NodeList with the catalog's
 * flags and premium slots. loading brackets the request, and errors receives failure messages.
 * arrange depends only on its arguments.
 */
package unnamed

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dratanix.MagnetAccess
import kotlinx.coroutines.launch

class NodeSelectorViewModel(application: Application) : AndroidViewModel(application) {
    val nodes = MutableLiveData<NodeList?>()
    val loading = MutableLiveData(false)
    val errors = MutableLiveData<String?>()

    fun refresh() {
        viewModelScope.launch {
            loading.value = true
            try {
                val catalog = MagnetAccess.fetchNodes()
                // With no stored choice the sort is "name".
                val sortBy = getApplication<Application>().getSharedPreferences("settings", Context.MODE_PRIVATE)
                    .getString("settings_node_list_sort_by", "name")
                nodes.value = NodeList(arrange(catalog.nodes, sortBy), catalog.flags, catalog.premiumSlots)
            } catch (e: ApiException) {
                // Code -125 sets no error. After any failure, nodes keeps its previous list.
                if (e.code != -125) errors.value = e.message
            } catch (e: Throwable) {
                errors.value = e.message
            } finally {
                loading.value = false
            }
        }
    }

    fun selectNode(id: Long, flags: Long) = MagnetAccess.selectNode(id)

    companion object {
        /**
         * Groups the nodes by country, a divider between groups and a header on each. "delay" puts
         * the fastest first (groups by their fastest node); anything else sorts by name.
         */
        fun arrange(nodes: List<Node>, sortBy: String?): List<NodeListItem> {
            // Example: Germany has realm b (40) and realm a (90), France has realm x (60). Sorting
            // by name gives France, then Germany as a, b. Sorting by delay gives Germany as b, a,
            // then France, since 40 is below 60. Ties keep catalog order, and an empty list gives
            // no rows.
            val byDelay = sortBy == "delay"
            val groups = nodes.groupBy { it.country }.values.map { group ->
                if (byDelay) group.sortedBy { it.latencyMillis } else group.sortedBy { it.realm }
            }.let { groups ->
                if (byDelay) groups.sortedBy { it.first().latencyMillis } else groups.sortedBy { it.first().countryFormatted }
            }
            val items = mutableListOf<NodeListItem>()
            for (group in groups) {
                // A divider goes before each group except the first, so n groups give n-1
                // dividers.
                if (items.isNotEmpty()) items += NodeListItem(0)
                val first = group.first()
                items += NodeListItem(1, country = first.country, countryFormatted = first.countryFormatted)
                group.forEachIndexed { index, node ->
                    val style = when {
                        // Style by position: a lone node gets 0; otherwise the first gets 1, the
                        // last 3 and the middle ones 2, so a group of three gets 1, 2, 3.
                        group.size == 1 -> 0
                        index == 0 -> 1
                        index == group.lastIndex -> 3
                        else -> 2
                    }
                    items += NodeListItem(2, node.id, node.flags, node.realm, style, node.country, node.countryFormatted)
                }
            }
            return items
        }
    }
}
