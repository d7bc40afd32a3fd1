package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Objects;

/**
 * A {@link FrameLayout} with a content layer and an overlay on top of it.
 * Child views added, removed or brought to front are handled by the content
 * layer.
 */
public abstract class LayeredFrameLayout extends FrameLayout {

    /** Content layer — child views are forwarded here when added. */
    public final FrameLayout contentLayer;

    /** Overlay layer — rendered above {@link #contentLayer}. */
    public final hw3 overlayView;

    // ── Constructor ───────────────────────────────────────────────────────────

    // Builds the two-layer structure: contentLayer first, overlayView on top.
    public LayeredFrameLayout(Context context) {
        // Styles come only from the context; no attribute set is passed.
        super(context, null, 0, 0);

        // ── Layer 1: content layer ───────────────────────────────────────────
        FrameLayout contentLayer = new FrameLayout(context);
        // Stored before anything is attached, because every addView override compares against this
        // field.
        this.contentLayer = contentLayer;

        // ── Layer 2: overlay view ────────────────────────────────────────────
        Context overlayContext = Objects.requireNonNull(context);
        hw3 overlayView = new hw3(overlayContext, null, 0);
        this.overlayView = overlayView;

        // Attach content layer (bottom of the z-order).
        FrameLayout.LayoutParams contentParams =
                new FrameLayout.LayoutParams(-1, -1);
        // Attachment order sets the drawing order: content goes first, and the overlay added after
        // it draws above.
        super.addView(contentLayer, -1, contentParams);

        // Attach overlay (top of the z-order).
        FrameLayout.LayoutParams overlayParams =
                new FrameLayout.LayoutParams(-1, -1);
        super.addView(overlayView, -1, overlayParams);
    }

    // ── ViewGroup overrides ───────────────────────────────────────────────────


    @Override
    public final void addView(View child) {
        LayeredFrameLayout outer = this;
        // Every child except contentLayer goes into contentLayer, so callers cannot put views
        // beside or above the overlay. contentLayer itself is the one child attached directly
        // here.
        if (child != outer.contentLayer) {
            outer.contentLayer.addView(child);
        } else {
            super.addView(child);
        }
    }


    @Override
    public final void addView(View child, int index) {
        LayeredFrameLayout outer = this;
        if (child != outer.contentLayer) {
            outer.contentLayer.addView(child, index);
        } else {
            super.addView(child, index);
        }
    }


    @Override
    public final void addView(View child, int index, int width) {
        // ViewGroup's two-int addView takes width and height; both ints are passed through
        // unchanged.
        LayeredFrameLayout outer = this;
        if (child != outer.contentLayer) {
            outer.contentLayer.addView(child, index, width);
        } else {
            super.addView(child, index, width);
        }
    }


    @Override
    public final void addView(View child, ViewGroup.LayoutParams params) {
        LayeredFrameLayout outer = this;
        if (child != outer.contentLayer) {
            outer.contentLayer.addView(child, params);
        } else {
            super.addView(child, params);
        }
    }


    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        LayeredFrameLayout outer = this;
        if (child != outer.contentLayer) {
            outer.contentLayer.addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }


    @Override
    public final void removeView(View child) {
        // A null child is ignored. Removal only affects contentLayer, so the overlay and
        // contentLayer stay attached.
        if (child == null) {
            return;
        }
        contentLayer.removeView(child);
    }

    @Override
    public final void removeAllViews() {
        // Clears only the content layer; the overlay and contentLayer remain children of this
        // layout.
        contentLayer.removeAllViews();
    }

    @Override
    public final void bringChildToFront(View child) {
        // Reorders only within the content layer; the overlay still draws above it.
        contentLayer.bringChildToFront(child);
    }
}
