/*
 * Binds one plan row's four text views. sku must be set when the row is bound, because a tap hands
 * sku.url to the callback.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratanix.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** A plan row: a tap hands its checkout url to the callback. */
public final class SkuViewHolder extends RecyclerView.ViewHolder {
    /**
     * Null until the first bind, so taps before then do nothing.
     */
    public SkuItem sku;
    public final TextView amountView;
    public final TextView currencyView;
    public final TextView priceView;
    public final TextView zeroView;

    public SkuViewHolder(View itemView, Function1<? super String, Unit> callback) {
        super(itemView);
        amountView = itemView.findViewById(R.id.sku_amount);
        currencyView = itemView.findViewById(R.id.sku_currency);
        priceView = itemView.findViewById(R.id.sku_price);
        zeroView = itemView.findViewById(R.id.sku_zero);
        itemView.setOnClickListener(v -> {
            if (sku != null) callback.invoke(sku.url);
        });
    }
}
