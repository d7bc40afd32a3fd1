package unnamed;

/**
 * The four edges, each carrying an int value: {@code 1} for {@link #Left}
 * and {@link #Right}, {@code 2} for {@link #Top} and {@link #Bottom}.
 */
public enum EdgeSide {

    /**
     * Opposite edges share a value, so edgeValue alone cannot tell Left from Right.
     */
    Left(1),
    Top(2),
    Right(1),
    Bottom(2);

    // Value carried by this edge.
    public final int edgeValue;

    EdgeSide(int edgeValue) {
        this.edgeValue = edgeValue;
    }
}
