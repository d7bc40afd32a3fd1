/*
 * Lists the manual DNS servers as plain text rows.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The manual DNS servers; a removed row hands the new list to onChange. */
class DnsListAdapter(private val context: Context, private val onChange: (Any?) -> Unit) :
    RecyclerView.Adapter<DnsListAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * A plain property: assigning it does not notify the RecyclerView by itself.
     */
    var items: List<String> = emptyList()

    fun removeAt(position: Int) {
        /**
         * Leaves items untouched and hands onChange a new list without that row, e.g. [a, b, c]
         * with position 1 gives [a, c]; an out-of-range position gives an unchanged copy.
         */
        onChange(items.filterIndexed { index, _ -> index != position })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        (holder.itemView as TextView).text = items[position]
    }

    override fun getItemCount() = items.size
}
