package unnamed;

/**
 * A {@link ua1} carrying one {@link h51} value, which may be {@code null}.
 */
public final class SessionState extends ua1{

    /**
     * Public and mutable; null until something assigns it.
     */
    public h51 session;

}
