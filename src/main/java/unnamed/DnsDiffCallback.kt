/*
 * Compares two lists of DNS server strings for DiffUtil: two rows are the same item exactly when
 * their strings are equal, so their contents match whenever the items do.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil

class DnsDiffCallback(private val old: List<String>, private val action: Int, private val new: List<String>) :
    DiffUtil.Callback() {
    override fun getOldListSize() = old.size
    override fun getNewListSize() = new.size
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = old[oldItemPosition] == new[newItemPosition]
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = areItemsTheSame(oldItemPosition, newItemPosition)
}
