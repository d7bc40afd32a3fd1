package unnamed;

/**
 * Mutable builder for {@link rs} and {@link ss} value objects.
 *
 * <p>{@link #primarySupported} is the primary "format supported" attribute;
 * the two secondary attributes may only be {@code true} when it is
 * {@code true}, otherwise the build methods report an error and return
 * {@code null}.
 */
public final class OffloadFormatBuilder {

    /** Whether the format is supported (primary attribute). */
    public boolean primarySupported;

    /** First secondary offload attribute. */
    public boolean secondaryAttributeOne;

    /** Second secondary offload attribute. */
    public boolean secondaryAttributeTwo;

    /**
     * Creates a new builder with the given values.
     *
     * @param primarySupported     initial value for {@link #primarySupported}
     * @param secondaryAttributeOne initial value for {@link #secondaryAttributeOne}
     * @param secondaryAttributeTwo initial value for {@link #secondaryAttributeTwo}
     */
    public OffloadFormatBuilder(boolean primarySupported,
                                boolean secondaryAttributeOne,
                                boolean secondaryAttributeTwo) {
        // The fields are public and mutable, so the primary/secondary rule is checked only when
        // building, not on assignment.
        this.primarySupported     = primarySupported;
        this.secondaryAttributeOne = secondaryAttributeOne;
        this.secondaryAttributeTwo = secondaryAttributeTwo;
    }

    /**
     * Builds an {@link rs}, or returns {@code null} (after reporting via
     * {@link ErrorReporter#s(String)}) when a secondary attribute is
     * {@code true} but {@link #primarySupported} is {@code false}.
     */
    public rs buildOffload() {
        // Secondary attributes need the primary attribute. For example, (false, true, false)
        // reports and returns null, while (false, false, false) and (true, true, true) build.
        // Callers must handle null.
        if (!primarySupported && (secondaryAttributeOne || secondaryAttributeTwo)) {
            ErrorReporter.s("Secondary offload attribute fields are true but primary isFormatSupported is false");
            return null;
        }
        return new rs(this);
    }

    /**
     * Builds an {@link ss}, or returns {@code null} under the same condition
     * as {@link #buildOffload()}.
     */
    public ss buildPassthrough() {
        // Same check as buildOffload; a change to the rule has to be made in both methods.
        if (!primarySupported && (secondaryAttributeOne || secondaryAttributeTwo)) {
            ErrorReporter.s("Secondary offload attribute fields are true but primary isFormatSupported is false");
            return null;
        }
        return new ss(this);
    }

    /** Creates a builder with all attributes {@code false}. */
    public OffloadFormatBuilder() {}
}
