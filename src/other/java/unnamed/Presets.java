package unnamed;

/**
 * Two shared {@link v40} instances, one created with {@code false} and one
 * with {@code true}.
 */
public abstract class Presets {

    // ── Constants ────────────────────────────────────────────────────────────

    /** Instance created with {@code false}. */
    public static final v40 disabled = new v40(false);

    /** Instance created with {@code true}. */
    public static final v40 enabled = new v40(true);

}
