/*
 * A separator row in the node selector; bind has nothing to fill.
 */
package unnamed;

import android.view.View;

public final class DividerViewHolder extends BaseViewHolder {
    public DividerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void bind(NodeListItem item) {
    }
}
