package unnamed;

import android.media.AudioAttributes;

public abstract class SpatializationHelper {
    /**
     * These builder methods need API level 32 or later, so callers must guard by version.
     */
    public static void disableContentSpatialized(AudioAttributes.Builder builder) {
        builder.setIsContentSpatialized(false);
    }

    public static void resetSpatialization(AudioAttributes.Builder builder) {
        // Behavior 0 is the platform's automatic spatialization setting.
        builder.setSpatializationBehavior(0);
    }

    public static void setSpatialization(AudioAttributes.Builder builder, int behavior) {
        builder.setSpatializationBehavior(behavior);
    }
}
