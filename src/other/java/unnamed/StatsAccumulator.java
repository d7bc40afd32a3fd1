/*
 * Serves two roles: a cue consumer that writes encoded subtitle samples, and an event callback
 * that adds amounts to per-session maps. The three-argument constructor sets kind 2 for the
 * subtitle path used by accept. invoke treats kind 0 as the playback listener path and any other
 * kind as the player listener path. The offset and index fields hold the amounts added, or for
 * subtitles the base time and the flags value.
 */
package unnamed;

import java.util.HashMap;

public final class StatsAccumulator implements PlaybackListenerEvent, PlayerListenerEvent, CuesConsumer {
    public final int index;
    public final long offset;
    public final Object owner;
    public final int kind;

    public StatsAccumulator(Object owner, int index, long offset, long extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
        this.offset = offset;
    }

    public StatsAccumulator(SubtitleTrackOutput owner, long offset, int length) {
        this.kind = 2;
        this.owner = owner;
        this.offset = offset;
        index = length;
    }

    @Override
    public void accept(Object sample) {
        SubtitleTrackOutput muxer = (SubtitleTrackOutput)owner;
        TimedCues encodedSample = (TimedCues)sample;
        // Fails fast if the output format is not set, because the lines below read its subsample
        // offset.
        Assertions.checkStateNotNull(muxer.format);

        // The encoded cue bytes are written as one sample through the reused scratch buffer.
        byte[] buf = CueEncoder.encode(
            encodedSample.durationUs, encodedSample.cues);
        ParsableBuffer bufWrapper = muxer.scratch;
        bufWrapper.reset(buf, buf.length);
        muxer.delegate.sampleData(bufWrapper, buf.length, 0);

        long writeTime = offset;
        long timecode = encodedSample.startTimeUs;
        // A start time equal to Long.MIN_VALUE + 1 is accepted only when the format's subsample
        // offset is Long.MAX_VALUE, and the write time then stays at offset.
        if (timecode == -9223372036854775807L) {
            Assertions.checkState(muxer.format.subsampleOffsetUs == Long.MAX_VALUE);
        } else {
            // With a subsample offset of Long.MAX_VALUE, the start time is added to offset, so
            // 1,000,000 plus 500,000 gives 1,500,000. Otherwise the format's subsample offset
            // replaces offset as the base.
            if (muxer.format.subsampleOffsetUs == Long.MAX_VALUE) {
                writeTime += timecode;
            } else {
                writeTime = muxer.format.subsampleOffsetUs + timecode;
            }
        }
        // The flags are index with bit 0 forced on, the size is the encoded length, and the offset
        // argument is 0.
        muxer.delegate.sampleMetadata(writeTime, index | 1, buf.length, 0, null);
    }

    @Override
    public void invoke(Object arg) {
        long byteCount = offset;
        long sampleCount = index;
        Object target = owner;

        switch (kind) {
            case 0: {
                PlaybackEventTime analytics = (PlaybackEventTime)target;
                PlaybackMetricsListener stats = (PlaybackMetricsListener) (PlaybackAnalyticsListener) arg;
                HashMap intMap = stats.bandwidthTimeMs;
                HashMap longMap = stats.bandwidthBytes;
                PlaybackPeriodId desc = analytics.mediaPeriodId;
                // Events without a media period add nothing.
                if (desc != null) {
                    String uri = stats.sessionManager.getSessionForPeriod(analytics.timeline, desc);
                    Long longObj = (Long)longMap.get(uri);
                    Long intObj = (Long)intMap.get(uri);
                    // A missing map entry counts as 0, so the first event for a session stores
                    // just the amounts, for example 4096 bytes, and a second such event brings the
                    // total to 8192.
                    long byteSum = (longObj == null ? 0 : longObj.longValue()) + byteCount;
                    long countSum = (intObj == null ? 0 : intObj.longValue()) + sampleCount;
                    longMap.put(uri, byteSum);
                    intMap.put(uri, countSum);
                }
                break;
            }
            // Runs the same accumulation on the player-side event and listener types.
            default: {
                PlayerEventTime analytics = (PlayerEventTime)target;
                PlayerMetricsListener stats = (PlayerMetricsListener) (PlayerAnalyticsListener) arg;
                HashMap intMap = stats.bandwidthTimeMs;
                HashMap longMap = stats.bandwidthBytes;
                PlayerPeriodId desc = analytics.mediaPeriodId;
                if (desc != null) {
                    String uri = stats.sessionManager.getSessionForPeriod(analytics.timeline, desc);
                    Long longObj = (Long)longMap.get(uri);
                    Long intObj = (Long)intMap.get(uri);
                    long byteSum = (longObj == null ? 0 : longObj.longValue()) + byteCount;
                    long countSum = (intObj == null ? 0 : intObj.longValue()) + sampleCount;
                    longMap.put(uri, byteSum);
                    intMap.put(uri, countSum);
                }
                break;
            }
        }
    }
}
