/*
 * Asks the platform whether offloaded playback works for a format and attributes. If not, it
 * returns UNSUPPORTED; otherwise it returns a passthrough result marked as primary-supported that
 * carries the bass-boost flag.
 */
package unnamed;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;

public abstract class OffloadHelper {
    public static OffloadSupport queryOffloadSupport(AudioFormat format, AudioAttributes attributes, boolean bypassedBassBoost) {
        if (!AudioManager.isOffloadedPlaybackSupported(format, attributes)) {
            return OffloadSupport.UNSUPPORTED;
        }

        OffloadFormatBuilder primaryBuilder = new OffloadFormatBuilder();
        primaryBuilder.primarySupported = true;
        primaryBuilder.secondaryAttributeTwo = bypassedBassBoost;
        return primaryBuilder.buildPassthrough();
    }
}
