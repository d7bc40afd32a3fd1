/*
 * Holds an action's numeric type, title, data string and thumbnail. Equality and hashing use type,
 * title and data but not the thumbnail, so two actions that differ only in their image are equal.
 */
package unnamed;

import android.graphics.Bitmap;

public final class QuickAction {
    public final String data;
    public final String title;
    public final Bitmap thumbnail;
    public final int type;

    public QuickAction(int type, String title, String data, Bitmap bitmap) {
        this.type = type;
        this.title = title;
        this.data = data;
        this.thumbnail = bitmap;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal;
        if (obj == this) {
            return true;
        }
        if (obj instanceof QuickAction) {
            QuickAction other = (QuickAction) obj;
            // title and data must be non-null, or this throws a NullPointerException.
            if (type == other.type && title.equals(other.title) && this.data.equals(other.data)) {
                equal = true;
                return equal;
            }
        }
        equal = false;
        return equal;
    }

    @Override
    public final int hashCode() {
        // Leaves out the thumbnail, matching equals.
        return this.data.hashCode() + HashUtil.combine(EnumUtil.ordinalOf(this.type) * 31, 31, this.title);
    }

    @Override
    public final String toString() {
        // Only types 1 and 2 have names: type 2 with title Copy and data x prints
        // Action(type=COPY_TO_CLIPBOARD, title=Copy, data=x), and any other type prints null.
        StringBuilder builder = new StringBuilder("Action(type=");
        String typeName;
        switch (this.type) {
            case 1:
                typeName = "REDIRECT";
                break;
            case 2:
                typeName = "COPY_TO_CLIPBOARD";
                break;
            default:
                typeName = "null";
                break;
        }
        return builder.append(typeName).append(", title=").append(this.title).append(", data=").append(this.data).append(')').toString();
    }
}
