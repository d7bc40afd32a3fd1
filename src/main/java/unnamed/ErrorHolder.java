package unnamed;

/**
 * A thin wrapper that holds a single {@link Throwable} reference.
 */
public final class ErrorHolder {

    // Throwable stored as the holder payload.
    public final Throwable error;

    /**
     * The throwable is stored as given; null is not rejected.
     */
    public ErrorHolder(Throwable error) {
        this.error = error;
    }
}
