/*
 * RippleDrawable with a black ripple color and no content layer; its mask is an opaque white
 * ColorDrawable only when hasBackground is set. isProjected normally returns false. getDirtyBounds
 * briefly turns it true when there is no mask, so the superclass computes bounds for a projected
 * ripple, and clears it before returning.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;

import java.util.Objects;

public final class ProjectingRippleDrawable extends RippleDrawable {
    public final boolean hasBackground;
    public boolean projected;
    public Integer color;
    public ProjectionListener listener;

    public ProjectingRippleDrawable(boolean hasBackground) {
        super(ColorStateList.valueOf(Color.BLACK), null, hasBackground ? new ColorDrawable(0xFFFFFFFF) : null);
        this.hasBackground = hasBackground;
    }

    // Without a mask layer, reports itself as projected while the superclass computes the bounds
    @Override
    public Rect getDirtyBounds() {
        if (!hasBackground) {
            projected = true;
        }
        Rect bounds = super.getDirtyBounds();
        Objects.requireNonNull(bounds);
        // Resetting after the call means projection is reported only while dirty bounds are being
        // computed.
        projected = false;
        return bounds;
    }

    @Override
    public boolean isProjected() {
        return projected;
    }
}
