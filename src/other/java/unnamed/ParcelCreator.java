/*
 * Acts as the Parcelable creator for seven saved-state types, with kind selecting the type in
 * every method and any kind other than 0 to 5 falling to ComponentSavedState. Both
 * createFromParcel overloads dispatch the same way, the single-argument one passing a null class
 * loader. Kind 0 is decoded here by readFromParcel, kind 1 maps to a shared empty state, and the
 * other kinds are built by their own Parcel constructors.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreator implements Parcelable.ClassLoaderCreator {
  public final int kind;

  public ParcelCreator(int kind) {
    this.kind = kind;
  }

  public static SavedMutableState readFromParcel(Parcel parcel, ClassLoader loader) {
    // A null loader falls back to this class's own loader so readValue can still resolve classes.
    ClassLoader classLoader = loader != null ? loader : ParcelCreator.class.getClassLoader();

    // Parcel fields come back in the order they were written, so the value is read before the
    // policy code.
    Object value = parcel.readValue(classLoader);
    int policyCode = parcel.readInt();
    StatePolicy policy;
    switch (policyCode) {
      case 0:
        policy = StatePolicy.NEVER_EQUAL;
        break;
      case 1:
        policy = StatePolicy.STRUCTURAL;
        break;
      case 2:
        policy = StatePolicy.REFERENTIAL;
        break;
      default:
        // An unknown policy code goes to Checks.fail; if that returns, null is returned instead of
        // a state.
        Checks.fail(Formats.surround(policyCode, "Unsupported MutableState policy ", " was restored"));
        return null;
    }
    return new SavedMutableState(value, policy);
  }

  @Override
  public final Object createFromParcel(Parcel parcel, ClassLoader loader) {
    switch (this.kind) {
      case 0:
        return readFromParcel(parcel, loader);
      case 1: {
        SavedStateBase state;
        // Only a null super state is accepted, and it maps to the shared EMPTY_STATE instance
        // rather than a new object.
        if (parcel.readParcelable(loader) == null) {
          state = AbstractSavedState.EMPTY_STATE;
        } else {
          Checks.fail("superState must be null");
          state = null;
        }
        return state;
      }
      case 2:
        return new ChildSavedState(parcel, loader);
      case 3:
        return new NestedSavedState(parcel, loader);
      case 4:
        return new ExtendedSavedState(parcel, loader);
      case 5:
        return new LayoutSavedState(parcel, loader);
      default:
        return new ComponentSavedState(parcel, loader);
    }
  }

  @Override
  public final Object[] newArray(int size) {
    // The array element type follows kind exactly as createFromParcel does, so kind 1 yields
    // AbstractSavedState arrays.
    switch (this.kind) {
      case 0:
        return new SavedMutableState[size];
      case 1:
        return new AbstractSavedState[size];
      case 2:
        return new ChildSavedState[size];
      case 3:
        return new NestedSavedState[size];
      case 4:
        return new ExtendedSavedState[size];
      case 5:
        return new LayoutSavedState[size];
      default:
        return new ComponentSavedState[size];
    }
  }

  @Override
  public final Object createFromParcel(Parcel source) {
    SavedStateBase state = null;
    switch (this.kind) {
      case 0:
        return readFromParcel(source, null);
      case 1:
        if (source.readParcelable(null) == null) {
          state = AbstractSavedState.EMPTY_STATE;
        } else {
          Checks.fail("superState must be null");
        }
        return state;
      case 2:
        return new ChildSavedState(source, null);
      case 3:
        return new NestedSavedState(source, null);
      case 4:
        return new ExtendedSavedState(source, null);
      case 5:
        return new LayoutSavedState(source, null);
      default:
        return new ComponentSavedState(source, null);
    }
  }
}
