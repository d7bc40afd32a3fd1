package unnamed;

/**
 * Running integer total with a flag recording whether any positive value was
 * added, plus further int and boolean slots and an {@link ef4} reference.
 */
public final class ValueAccumulator {

    /** The running sum of all accumulated values. */
    public int total;

    /** Additional int slot. */
    public int maxValue;

    /** Additional int slot. */
    public int count;

    /**
     * {@code true} if at least one positive value was accumulated.
     * Not reset by {@link #accumulate(int)}.
     */
    public boolean hasPositive;

    /** Additional boolean slot. */
    public boolean isLocked;

    /** Additional boolean slot. */
    public boolean wasSet;

    public ef4 sink;

    /**
     * The other slots start at 0 and false.
     */
    public ValueAccumulator(ef4 sink) {
        this.sink = sink;
    }

    // ── Accumulation ─────────────────────────────────────────────────────────

    /**
     * Adds {@code span} to {@link #total} and sets {@link #hasPositive} if
     * {@code span} is positive.
     */
    public final void accumulate(int span) {
        // hasPositive only goes from false to true here; zero or negative spans leave it as it is.
        hasPositive = hasPositive | (span > 0);
        // Plain int addition wraps on overflow; for example, Integer.MAX_VALUE plus 1 gives
        // Integer.MIN_VALUE.
        total = total + span;
    }
}
