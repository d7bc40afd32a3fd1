/*
 * Binds one installed-app row: icon, label, package name and check box. A tap toggles the box
 * first, so the callback receives the position and the new checked state.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratanix.R;

import kotlin.jvm.functions.Function2;

/** An app row: a tap toggles its box and reports (position, checked). */
public final class PackageViewHolder extends RecyclerView.ViewHolder {
    /**
     * Must be set when the row is bound; if it is left unset, it is 0 and taps report the first
     * row.
     */
    public int position;
    public final ImageView iconView;
    public final TextView labelView;
    public final TextView packageNameView;
    public final CheckBox checkBox;

    public PackageViewHolder(View itemView, Function2<Object, Object, ?> callback) {
        super(itemView);
        iconView = itemView.findViewById(R.id.package_icon);
        labelView = itemView.findViewById(R.id.package_label);
        packageNameView = itemView.findViewById(R.id.package_name);
        checkBox = itemView.findViewById(R.id.package_checkbox);
        itemView.setOnClickListener(v -> {
            checkBox.toggle();
            callback.invoke(position, checkBox.isChecked());
        });
    }
}
