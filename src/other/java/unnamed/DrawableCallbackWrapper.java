/*
 * Drawable.Callback that serves one of two owners, chosen by kind. Kind 0 forwards invalidate,
 * schedule and unschedule requests to a WrappedDrawable. Any other kind drives a DrawablePainter:
 * invalidation updates the painter's state cells, and scheduling goes through the Handler held in
 * the Lazy HandlerHolder.mainHandler, which is created on first getValue.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.google.accompanist.drawablepainter.DrawablePainter;

import kotlin.Lazy;

public final class DrawableCallbackWrapper implements Drawable.Callback {
    public final int kind;
    public final Object target;

    public DrawableCallbackWrapper(Object owner, int kind) {
        this.kind = kind;
        this.target = owner;
    }

    @Override
    public final void invalidateDrawable(Drawable drawable) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((WrappedDrawable) target).invalidateSelf();
                return;
            default:
                DrawablePainter painter = (DrawablePainter) target;
                StateCell tick = painter.g;
                // Writes back the cell's integer plus one, so each invalidation stores a new
                // value.
                tick.setValue(((Number) tick.getValue()).intValue() + 1);
                Drawable drawable2 = painter.f;
                Lazy mainHandler = HandlerHolder.mainHandler;
                // packed value for an unspecified size
                long intrinsicSize = 9205357640488583168L;
                // Android reports -1 when a drawable has no intrinsic size, and both sides must be
                // known, so a 24 by -1 drawable keeps the unspecified value.
                if (drawable2.getIntrinsicWidth() >= 0 && drawable2.getIntrinsicHeight() >= 0) {
                    intrinsicSize = SizeUtil.pack(drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
                }
                painter.h.setValue(new PackedSize(intrinsicSize));
                return;
        }
    }

    @Override
    public final void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((WrappedDrawable) target).scheduleSelf(runnable, when);
                return;
            default:
                Handler handler = (Handler) HandlerHolder.mainHandler.getValue();
                // The drawable's when is in uptime milliseconds, the clock postAtTime expects.
                handler.postAtTime(runnable, when);
                return;
        }
    }

    @Override
    public final void unscheduleDrawable(Drawable drawable, Runnable what) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((WrappedDrawable) target).unscheduleSelf(what);
                return;
            default:
                Handler handler = (Handler) HandlerHolder.mainHandler.getValue();
                // removeCallbacks drops every pending post of this runnable on that handler.
                handler.removeCallbacks(what);
                return;
        }
    }
}
