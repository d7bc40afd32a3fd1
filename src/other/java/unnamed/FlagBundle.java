package unnamed;

import java.util.Arrays;

/**
 * An {@link so4} holding a boolean value that may be set or unset.
 *
 * @see so4
 */
public final class FlagBundle extends so4 {

    // Bundle keys
    /** Bundle key for whether a value is present. */
    public static final String firstStateKey  = Integer.toString(1, 36);

    /** Bundle key for the value itself. */
    public static final String secondStateKey = Integer.toString(2, 36);

    /** Creator that rebuilds a {@code FlagBundle} from a bundle. */
    public static final TypedAdapter creator = new TypedAdapter(4);

    /** Whether a value was given. */
    public final boolean hasExplicitValue;

    /**
     * The value. Meaningful only when {@link #hasExplicitValue} is
     * {@code true}; otherwise {@code false}.
     */
    public final boolean value;

    /** Creates an instance without a value. */
    public FlagBundle() {
        // The unset form always holds false, so all unset instances compare equal and hash alike.
        this.hasExplicitValue = false;
        this.value     = false;
    }

    /**
     * Creates an instance with an explicit {@code value}.
     *
     * @param value the boolean value
     */
    public FlagBundle(boolean value) {
        // FlagBundle(false) differs from FlagBundle(): the value is the same, but hasExplicitValue
        // differs.
        this.hasExplicitValue = true;
        this.value     = value;
    }

    /**
     * Two instances are equal when both {@link #hasExplicitValue} and
     * {@link #value} match.
     */
    @Override
    public final boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof FlagBundle)) {
            return false;
        }
        FlagBundle other = (FlagBundle) obj;
        return this.value    == other.value
                && this.hasExplicitValue == other.hasExplicitValue;
    }

    /** The hash code is derived from {@code {hasExplicitValue, value}}. */
    @Override
    public final int hashCode() {
        // Both fields feed the hash, matching equals; the booleans are boxed to build the array.
        Object[] hashableFields = {
                hasExplicitValue,
                value
        };
        return Arrays.hashCode(hashableFields);
    }
}
