/*
 * Static helper that passes a touch hotspot position to View.drawableHotspotChanged.
 */
package unnamed;

import android.view.View;

public abstract class ViewHotspotUtil {
    public static void setHotspot(View view, float x, float y) {
        view.drawableHotspotChanged(x, y);
    }
}
