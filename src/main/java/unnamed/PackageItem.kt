package unnamed

import android.graphics.drawable.Drawable

/** An installed app in the split-tunnel lists; checked: it uses the tunnel. */
class PackageItem(
    @JvmField val icon: Drawable?,
    @JvmField val label: String,
    @JvmField val packageName: String,
    @JvmField var checked: Boolean,
)
