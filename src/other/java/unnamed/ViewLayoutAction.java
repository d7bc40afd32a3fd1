package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Function taking an {@link ie4} and calling {@code ie4.d} with
 * {@link #bounds}: in mode 0 with {@link #offsetX} and {@link #offsetY}
 * directly, in mode 1 with those values minus the bounds' size, halved and
 * passed through {@code yd3.w0}.
 */
public final class ViewLayoutAction extends z03 implements Function1 {

    // -----------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------

    public final int mode;

    public final je4 bounds;

    public final int offsetX;

    public final int offsetY;

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------

    /** Mode 0. */
    public ViewLayoutAction(je4 bounds, int offsetX, int offsetY) {
        // Argument order alone selects the mode: (bounds, x, y) gives mode 0 and (x, bounds, y)
        // gives mode 1.
        super(1);
        this.mode = 0;
        this.bounds = bounds;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /** Mode 1. */
    public ViewLayoutAction(int offsetX, je4 bounds, int offsetY) {
        super(1);
        this.mode = 1;
        this.offsetX = offsetX;
        this.bounds = bounds;
        this.offsetY = offsetY;
    }

    // -----------------------------------------------------------------------
    // Invoke
    // -----------------------------------------------------------------------

    /**
     * @return {@link Unit#a}
     */
    @Override
    public Object invoke(Object obj) {
        int mode = this.mode;
        ie4 target = (ie4)obj;
        Unit unit = Unit.a;
        // Any mode other than 0 takes the centering path.
        switch (mode) {
            case 0:
                int i = this.offsetY;
                je4 je4 = this.bounds;
                // Offsets are passed unchanged, and a null target is not checked here.
                ie4.d(target, je4, this.offsetX, i);

                return unit;
            default:
                ie4 centeredTarget = (ie4) obj;
                // A null argument throws NullPointerException here, before ie4.d runs. For
                // centering, offsetX 101 with bounds.a 60 gives 20.5; float division keeps the
                // half before yd3.w0 converts it.
                centeredTarget.getClass();
                // Center: half of the difference between the given size and the bounds.
                ie4.d(centeredTarget, this.bounds, yd3.w0((this.offsetX - this.bounds.a) / 2.0f), yd3.w0((this.offsetY - this.bounds.b) / 2.0f));
                return unit;
        }

    }


}
