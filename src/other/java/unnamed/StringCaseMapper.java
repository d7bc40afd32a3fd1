package unnamed;

import java.util.function.Function;

/**
 * A {@link Function} that maps a {@link String} to another {@link String}.
 *
 * <p>The transformation applied is determined by {@link #mode}:
 * <ul>
 *   <li>{@code 0} — delegates to the mbridge wrapper helper</li>
 *   <li>{@code 1} — lower-case ({@link String#toLowerCase()})</li>
 *   <li>any other value — upper-case ({@link String#toUpperCase()})</li>
 * </ul>
 */
public final class StringCaseMapper implements Function {

    // Fixed transformation mode applied by this mapper.
    public final int mode;

    public StringCaseMapper(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(Object obj) {
        // Mode 0 hands the string to the wrapper helper a.b, 1 lower-cases, and any other value
        // upper-cases. Both case mappings use the default locale. A non-String argument throws
        // ClassCastException.
        int i = mode;
        String str = (String) obj;
        if (i != 0) {
            return i != 1 ? str.toUpperCase() : str.toLowerCase();
        }
        return com.mbridge.msdk.config.dynamic.binddata.wrapper.a.b(str);
    }
}
