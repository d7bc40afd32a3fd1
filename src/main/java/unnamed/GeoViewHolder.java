package unnamed;

import android.view.View;
import android.widget.TextView;

import com.dratanix.R;

import java.util.Locale;

/** A country header: its flag and name. */
public final class GeoViewHolder extends BaseViewHolder {
    public final TextView iconView;
    public final TextView countryView;

    public GeoViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.geo_icon);
        countryView = itemView.findViewById(R.id.geo_country);
    }

    @Override
    public final void bind(NodeListItem item) {
        countryView.setText(item.countryFormatted);
        // A two-letter code becomes its flag: each letter maps to a regional indicator symbol.
        String code = item.country.toUpperCase(Locale.ROOT);
        StringBuilder flag = new StringBuilder();
        if (code.length() == 2 && Character.isLetter(code.charAt(0)) && Character.isLetter(code.charAt(1))) {
            for (int i = 0; i < 2; i++) flag.appendCodePoint(0x1F1E6 + code.charAt(i) - 'A');
        }
        iconView.setText(flag);
    }
}
