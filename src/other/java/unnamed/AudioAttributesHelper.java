package unnamed;

import android.media.AudioAttributes;

/**
 * Helper that passes an {@link AudioAttributes.Builder} and an int on to
 * {@code wd.r}.
 */
public abstract class AudioAttributesHelper {

    public static void applyUsage(AudioAttributes.Builder builder, int usage) {
        // Delegates directly; this method neither checks nor changes usage.
        wd.r(builder, usage);
    }
}
