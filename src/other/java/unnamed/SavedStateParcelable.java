package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An {@link s} that carries one additional {@link Parcelable}.
 */
public final class SavedStateParcelable extends s {

    /**
     * The extra {@link Parcelable} carried alongside the
     * {@link s} fields. May be {@code null}.
     */
    public Parcelable savedState;

// ── CREATOR ───────────────────────────────────────────────────────────────────

    /** Shared {@link Parcelable.Creator} for this class. */
    public static final Parcelable.Creator<SavedStateParcelable> CREATOR =
            new wc5(4);

    // ── Constructors ──────────────────────────────────────────────────────────

    /**
     * Reads the {@link s} fields and then {@link #savedState} from
     * {@code parcel}.
     *
     * @param parcel the source {@link Parcel}
     * @param loader class loader for {@link Parcelable} deserialization;
     *               when {@code null} the loader of
     *               {@link androidx.recyclerview.widget.i} is used
     */
    public SavedStateParcelable(Parcel parcel, ClassLoader loader) {
        // The base class reads its fields first. Reading must follow the order of writeToParcel:
        // base fields, then savedState.
        super(parcel, loader);
        // readParcelable uses this loader to create the nested object, so null is replaced by the
        // loader of androidx.recyclerview.widget.i.
        if (loader == null) {
            loader = androidx.recyclerview.widget.i.class.getClassLoader();
        }
        // Read the nested savedState field in the same order it was written.
        this.savedState = parcel.readParcelable(loader);
    }

    /**
     * Passes {@code superState} to the {@link s} constructor;
     * {@link #savedState} stays {@code null}.
     */
    public SavedStateParcelable(Parcelable superState) {
        // savedState stays null. It is then written as null, and reading it back yields null.
        super(superState);
    }

    // ── Parcelable ────────────────────────────────────────────────────────────

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Write the base s fields first.
        super.writeToParcel(dest, flags);
        // Then the additional Parcelable (may be null).
        dest.writeParcelable(savedState, 0);
    }
}
