/*
 * Binds one row of a node list. It shows the item's realm text, shows or hides a premium icon from
 * the low bit of the range end, and picks one of four ripple backgrounds from the item's style.
 * The holder is the item view's click listener, so a tap passes the range start and end saved by
 * the last bind to the listener given at construction.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.dratanix.R;

import kotlin.jvm.functions.Function2;

public final class NodeViewHolder extends BaseViewHolder {
    public final Function2<Object, Object, ?> rangeListener;
    public long rangeStart;
    public long rangeEnd;
    public final TextView realmView;
    public final View premiumIcon;

    public NodeViewHolder(View itemView, Function2<Object, Object, ?> rangeListener) {
        super(itemView);
        this.rangeListener = rangeListener;

        View realmView = itemView.findViewById(R.id.node_realm);
        // getClass() dereferences the lookup result, so a layout that lacks this view fails here
        // with a NullPointerException instead of later.
        realmView.getClass();
        this.realmView = (TextView) realmView;

        View premiumIcon = itemView.findViewById(R.id.icon_premium);
        premiumIcon.getClass();
        this.premiumIcon = premiumIcon;

        itemView.setOnClickListener(this);
    }

    @Override
    public final void bind(NodeListItem item) {

        rangeStart = item.rangeStart;
        rangeEnd = item.rangeEnd;
        realmView.setText(item.realm);
        // Only bit 0 of rangeEnd matters: an end of 5 (odd) shows the icon and 4 (even) hides it.
        if ((rangeEnd & 1L) != 0) {
            premiumIcon.setVisibility(View.VISIBLE);
        } else {
            premiumIcon.setVisibility(View.GONE);
        }

        switch (item.backgroundStyle) {
            case 0:
                itemView.setBackgroundResource(R.drawable.ripple_v0);
                break;
            case 1:
                itemView.setBackgroundResource(R.drawable.ripple_v1);
                break;
            case 2:
                itemView.setBackgroundResource(R.drawable.ripple_v2);
                break;
            case 3:
                itemView.setBackgroundResource(R.drawable.ripple_v3);
                break;
            // Any style outside 0 to 3 clears the background by passing resource id 0.
            default:
                itemView.setBackgroundResource(0);
        }
    }

    @Override
    public void onClick(View view) {
        // Both longs are boxed into Long objects for the listener.
        rangeListener.invoke(rangeStart, rangeEnd);
    }
}
