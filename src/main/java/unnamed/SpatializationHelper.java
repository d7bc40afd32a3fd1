/*
 * Static helpers that set spatialization options on an AudioAttributes builder: clearing the
 * content-spatialized flag, choosing the automatic behavior, or applying a behavior the caller
 * gives.
 */
package unnamed;

import android.media.AudioAttributes;

public abstract class SpatializationHelper {
    public static void disableContentSpatialized(AudioAttributes.Builder builder) {
        builder.setIsContentSpatialized(false);
    }

    public static void resetSpatialization(AudioAttributes.Builder builder) {
        builder.setSpatializationBehavior(AudioAttributes.SPATIALIZATION_BEHAVIOR_AUTO);
    }

    public static void setSpatialization(AudioAttributes.Builder builder, int behavior) {
        builder.setSpatializationBehavior(behavior);
    }
}
