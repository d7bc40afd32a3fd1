/*
 * Holds the views of a disk-usage row and wires a tap anywhere on the row to empty the app's cache
 * folder and then refresh the fragment.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.dratanix.MagnetAccess;
import com.dratanix.R;
import com.dratanix.ui.popup.ManageSpaceFragment;

/** The cache row: a tap erases the cache and reads the size again. */
public final class DiskUsageViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView sizeView;
    public final View markerView;

    public DiskUsageViewHolder(View itemView, ManageSpaceFragment fragment) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        subtitleView = itemView.findViewById(R.id.desc);
        sizeView = itemView.findViewById(R.id.size);
        markerView = itemView.findViewById(R.id.marker);
        itemView.setOnClickListener(v -> {
            // clearCache deletes each entry of the cache folder on this thread and does nothing
            // before load has kept a context, so onRefresh runs only after deletion has finished.
            MagnetAccess.Companion.clearCache();
            fragment.onRefresh();
        });
    }
}
