/*
 * Covers the node selector popup: opening it from the home card, its rows grouped by country, the
 * sort menu, the premium purchase entry, and the arrange function that builds those rows.
 * openSelector() taps the home card, checks that the started intent names the selector layout, and
 * starts that intent as a PopupActivity. rows() flattens the list to strings so a whole screen can
 * be compared in one assertion: a row is a node when it has a realm view and a header when it has
 * a country view.
 */
package com.dratanix

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import unnamed.Node
import unnamed.NodeSelectorViewModel

class NodeSelectorTest : AppTest() {
    private fun openSelector(): PopupActivity {
        val home = start<MainActivity>()
        home.click(R.id.node_info)
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(R.layout.activity_node_selector, intent.getIntExtra("com.dratanix.extra.LAYOUT", 0))
        return start(intent)
    }

    /** The rows on screen: headers as "# country", nodes as realm with "*" when marked premium. */
    private fun rows(popup: PopupActivity): List<String> {
        val list = popup.findViewById<RecyclerView>(R.id.listView)
        // Rows with neither a realm nor a country view yield null and are left out.
        return (0 until list.adapter!!.itemCount).mapNotNull { i ->
            val view = list.row(i)
            view.findViewById<TextView?>(R.id.node_realm)?.let {
                it.text.toString() + if (view.findViewById<View>(R.id.icon_premium).visibility == View.VISIBLE) "*" else ""
            } ?: view.findViewById<TextView?>(R.id.geo_country)?.let { "# " + it.text }
        }
    }

    @Test
    fun theHomeCardOpensTheListAndHomeFollowsTheChoice() {
        val popup = openSelector()
        assertEquals(
            listOf("# Germany", "Berlin*", "Frankfurt", "# Japan", "Tokyo*", "# Singapore", "Singapore",
                "# United Kingdom", "London", "# United States", "Los Angeles*", "New York"),
            rows(popup),
        )
        val list = popup.findViewById<RecyclerView>(R.id.listView)
        // Adapter position 2 is Frankfurt: position 0 is the Germany header and position 1 is
        // Berlin. Choosing it makes the home card show Germany and "31 ms" in its realm line.
        list.row(2).performClick()
        popup.finish()
        idle()
        // started.first() is the home MainActivity that openSelector() opened. It picks up the
        // choice after the popup finishes.
        val home = started.first().get()
        assertEquals("Germany", home.findViewById<TextView>(R.id.geo_country).text)
        assertEquals("31 ms", home.findViewById<TextView>(R.id.geo_realm).text)
    }

    @Test
    fun theSortChoiceReordersTheListOnTheNextRefresh() {
        val popup = openSelector()
        val menu = popup.findViewById<Toolbar>(R.id.toolbar).menu
        // Picking a sort option alone does not reorder the list. The new order appears only when
        // the refresh listener runs, here called through reflection. Sorted by delay, the United
        // Kingdom group comes first.
        assertTrue(menu.performIdentifierAction(R.id.sort_by_delay, 0))
        val pull = popup.findViewById<SwipeRefreshLayout>(R.id.pulldownrefresh)
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(pull, "mListener").onRefresh()
        idle()
        assertEquals("# United Kingdom", rows(popup).first())
        assertTrue(menu.performIdentifierAction(R.id.sort_by_name, 0))
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(pull, "mListener").onRefresh()
        idle()
        assertEquals("# Germany", rows(popup).first())
        assertTrue(!pull.isRefreshing)
    }

    @Test
    fun buyPremiumOpensThePurchasePopup() {
        val popup = openSelector()
        val menu = popup.findViewById<Toolbar>(R.id.toolbar).menu
        assertTrue(menu.findItem(R.id.buy_premium).isVisible)
        assertTrue(menu.performIdentifierAction(R.id.buy_premium, 0))
        val intent: Intent = shadowOf(popup).nextStartedActivity
        assertEquals(R.layout.activity_iap, intent.getIntExtra("com.dratanix.extra.LAYOUT", 0))
    }

    @Test
    fun nodesAreGroupedByCountryAndSortedByNameOrDelay() {
        val nodes = listOf(
            Node(1, "DE", "Germany", "Munich", 50, 0), Node(2, "AT", "Austria", "Vienna", 40, 1),
            Node(3, "DE", "Germany", "Berlin", 30, 0), Node(4, "DE", "Germany", "Hamburg", 60, 0),
        )
        // Encodes each arranged item as a string: type 0 becomes "-", type 1 becomes "#" plus its
        // country, and any other type becomes rangeStart/backgroundStyle.
        fun shape(sortBy: String) = NodeSelectorViewModel.arrange(nodes, sortBy).map {
            when (it.viewType) {
                0 -> "-"
                1 -> "#" + it.country
                else -> "${it.rangeStart}/${it.backgroundStyle}"
            }
        }
        // By name, groups run AT before DE with a "-" between them, and German cities run Berlin,
        // Hamburg, Munich (values 3, 4, 1). backgroundStyle counts 1, 2, 3 inside the three-node
        // group, while Austria's single node gets 0.
        assertEquals(listOf("#AT", "2/0", "-", "#DE", "3/1", "4/2", "1/3"), shape("name"))
        // By delay, German nodes run 30, 50, 60, and the groups swap: Germany, whose lowest value
        // is 30, now comes before Austria's 40.
        assertEquals(listOf("#DE", "3/1", "1/2", "4/3", "-", "#AT", "2/0"), shape("delay"))
    }
}
