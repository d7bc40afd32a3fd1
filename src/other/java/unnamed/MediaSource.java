/*
 * Interface for a media source that prepares itself and creates and releases periods; by default
 * it offers no initial timeline and reports a single window.
 */
package unnamed;

public interface MediaSource {

    MediaEntry getMediaItem();

    void maybeThrowSourceInfoRefreshError();

    void prepareSource(MediaEntry caller);

    MediaPeriodHandle createPeriod(PeriodId id, BufferAllocator allocator, long startPositionUs);

    void releasePeriod(MediaPeriodHandle mediaPeriod);

    default PlaybackTimeline getInitialTimeline() {
        return null;
    }

    default boolean isSingleWindow() {
        return true;
    }
}
