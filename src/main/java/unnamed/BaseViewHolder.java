/*
 * Base for node-selector rows: subclasses fill the row from a NodeListItem in bind; a click does
 * nothing unless a subclass overrides it.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row of the node selector. */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(NodeListItem item);

    @Override
    public void onClick(View view) {
    }
}
