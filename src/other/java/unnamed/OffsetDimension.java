/*
 * Dimension that adds a fixed offset to another dimension's value for given bounds, clamped at
 * zero, with nested offsets merged when constructed.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class OffsetDimension implements Dimension {
  public final float offset;
  public final Dimension delegate;

  public OffsetDimension(float offset, Dimension dimension) {
    // Collapse nested offsets into a single one
    while (dimension instanceof OffsetDimension) {
      OffsetDimension offsetDimension = (OffsetDimension) dimension;
      dimension = offsetDimension.delegate;
      offset += offsetDimension.offset;
    }

    this.delegate = dimension;
    this.offset = offset;
  }

  @Override
  public final float getValue(RectF bounds) {
    // Clamping means a delegate value of 10 with offset -15 yields 0, not -5.
    return Math.max(0f, delegate.getValue(bounds) + offset);
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof OffsetDimension)) {
      return false;
    }
    OffsetDimension that = (OffsetDimension) o;
    // Because construction flattens wrappers, an offset of 2 over an offset of 3 equals a single
    // offset of 5 over the same delegate.
    return delegate.equals(that.delegate) && offset == that.offset;
  }

  @Override
  public final int hashCode() {
    return Arrays.hashCode(new Object[] {delegate, offset});
  }
}
