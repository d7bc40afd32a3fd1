/*
 * Parcelable resource holding an id, a title and a URL, with equality and hashing over all three
 * fields. The Parcel constructor reads the strings in the order writeToParcel writes them (id,
 * title, url), and the two must stay in step for a round trip to work. CREATOR builds instances
 * through a TypedCreator constructed with 7.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class LinkInfo extends BaseResource {
    public static final Parcelable.Creator<LinkInfo> CREATOR = new TypedCreator(7);
    public final String title;
    public final String url;

    public LinkInfo(String id, String title, String url) {
        super(id);
        this.title = title;
        this.url = url;
    }

    public LinkInfo(Parcel parcel) {
        super(parcel.readString());
        this.title = parcel.readString();
        this.url = parcel.readString();
    }

    public final boolean equals(Object other) {
        boolean result = true;
        if (this != other) {
            if (other != null && LinkInfo.class == other.getClass()) {
                LinkInfo linkInfo = (LinkInfo)other;
                // id is dereferenced directly, so it must be non-null. title and url may be null
                // and are compared through PlatformUtil.areEqual.
                if (!this.id.equals(linkInfo.id) || !PlatformUtil.areEqual(this.title, linkInfo.title)
                    || !PlatformUtil.areEqual(this.url, linkInfo.url)) {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    public final int hashCode() {
        int hash1 = HashMath.combine(527, 31, this.id);
        String title = this.title;
        // A null field adds 0, and each step multiplies the running hash by 31.
        int hash2 = (hash1 + (title == null ? 0 : title.hashCode())) * 31;
        String url = this.url;
        hash2 += (url == null ? 0 : url.hashCode());
        return hash2;
    }

    public final String toString() {
       // The title is left out of this text.
       return this.id + ": url=" + this.url;
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.id);
        parcel.writeString(this.title);
        parcel.writeString(this.url);
    }
}
