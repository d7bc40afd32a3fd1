/*
 * Checks the manage-space screen, whose first list row shows the cache size and erases the cache
 * when tapped, and checks the unit labels the list's adapter gives to byte counts. row() and
 * size() look the first row up again on each call, so they see it after an erase or a refresh has
 * rebound it.
 */
package com.dratanix

import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dratanix.ui.popup.ManageSpaceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.util.ReflectionHelpers
import unnamed.CacheItem
import unnamed.MixedAdapter
import java.io.File

class ManageSpaceTest : AppTest() {
    private fun row(activity: ManageSpaceActivity) = activity.findViewById<RecyclerView>(R.id.listView).row(0)

    private fun size(activity: ManageSpaceActivity) = row(activity).findViewById<TextView>(R.id.size).text.toString()

    @Test
    fun theCacheSizeShowsAndATapErasesIt() {
        File(app.cacheDir, "tiles").mkdirs()
        File(app.cacheDir, "tiles/a.bin").writeBytes(ByteArray(3000))
        File(app.cacheDir, "b.bin").writeBytes(ByteArray(2000))
        val activity = start<ManageSpaceActivity>()
        assertEquals("Erase all cache", row(activity).findViewById<TextView>(R.id.title).text)
        // The two files hold 3000 + 2000 = 5000 bytes, which shows as "4 KB": 5000 / 1024 is about
        // 4.88, rounded down.
        assertEquals("4 KB", size(activity))
        row(activity).performClick()
        idle()
        assertEquals("0 B", size(activity))
        assertEquals(0, app.cacheDir.listFiles()!!.size)

        File(app.cacheDir, "c.bin").writeBytes(ByteArray(700))
        val pull = activity.findViewById<SwipeRefreshLayout>(R.id.pulldownrefresh)
        pull.isRefreshing = true
        // The refresh listener is fetched by reflection and called directly, since no swipe
        // gesture runs. It re-measures the cache to 700 B and clears the refreshing flag.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(pull, "mListener").onRefresh()
        idle()
        assertEquals("700 B", size(activity))
        assertFalse(pull.isRefreshing)
    }

    @Test
    fun sizesAreLabelledInTheirUnit() {
        val activity = start<ManageSpaceActivity>()
        val fragment = activity.supportFragmentManager.fragments.single() as ManageSpaceFragment
        val adapter = MixedAdapter(fragment)
        // -1 shows as "-". 1024 stays in bytes, so a larger unit is used only above 1024.
        // 5,000,000 is about 4.77 MiB and shows as 4 MB. 3 shl 30 and 3 shl 40 are exactly 3 GiB
        // and 3 TiB.
        val labels = listOf(-1L, 1024L, 5_000_000L, 3L shl 30, 3L shl 40).map { bytes ->
            adapter.submitList(listOf(CacheItem("cache", "size", bytes)))
            val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
            adapter.onBindViewHolder(holder, 0)
            holder.itemView.findViewById<TextView>(R.id.size).text.toString()
        }
        assertEquals(listOf("-", "1024 B", "4 MB", "3 GB", "3 TB"), labels)
    }
}
