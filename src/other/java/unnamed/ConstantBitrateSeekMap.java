package unnamed;

/**
 * {@link i45} / {@link a45} for constant-bitrate streams: seek points and
 * times are computed from byte positions and the bitrate.
 */
public final class ConstantBitrateSeekMap implements i45, a45 {

    // ── Instance fields (all immutable after construction) ───────────────────

    /** Byte position of the first frame. */
    public final long firstFramePosition;

    /** Frame size in bytes; seek positions are aligned to it. */
    public final int blockSize;

    /** Stream length in bytes, or {@code -1} if unknown. */
    public final long inputLength;

    /** Whether seeking is allowed even when the data size is unknown. */
    public final boolean useSeekPoints;

    /**
     * Duration of the stream in microseconds, or
     * {@code -9223372036854775807L} if the stream length is unknown.
     */
    public final long durationUs;

    /** Bitrate in bits per second. */
    public final int bitrate;

    /**
     * Bytes after {@link #firstFramePosition} ({@link #inputLength} minus
     * {@link #firstFramePosition}), or {@code -1} when unknown.
     */
    public final long dataSize;

    // ── Constructor ──────────────────────────────────────────────────────────

    /**
     * @param inputLength        total length of the stream in bytes, or
     *                           {@code -1} if unknown
     * @param firstFramePosition byte position of the first frame
     * @param bitrate            bitrate in bits per second
     * @param blockSize          frame size in bytes; {@code -1} is treated as 1
     * @param useSeekPoints      whether seeking is allowed when the length
     *                           is unknown
     */
    public ConstantBitrateSeekMap(
            long inputLength,
            long firstFramePosition,
            int bitrate,
            int blockSize,
            boolean useSeekPoints) {

        // blockSize values other than -1 are kept as given, and getSeekPoints divides by
        // blockSize, so it must not be 0.
        this.inputLength    = inputLength;
        this.firstFramePosition = firstFramePosition;
        // A block size of -1 is replaced by 1.
        this.blockSize  = (blockSize == -1) ? 1 : blockSize;
        this.bitrate         = bitrate;
        this.useSeekPoints   = useSeekPoints;

        if (inputLength == -1L) {
            // Unknown stream length — cannot compute data size or duration.
            this.dataSize   = -1L;
            this.durationUs = -9223372036854775807L;
        } else {
            // bytes * 8 bits/byte * 1,000,000 us/s / bitrate (bits/s)
            this.dataSize   = inputLength - firstFramePosition;
            // For example, 1,000,000 data bytes at 128,000 bits/s give 62,500,000 us. A first
            // frame beyond inputLength gives duration 0. A bitrate of 0 throws
            // ArithmeticException, and the product overflows long above about 1.15e12 bytes.
            this.durationUs = Math.max(0L, dataSize) * 8000000L / bitrate;
        }
    }

    // ── a45 interface ───────────────────────────────────────────────────────

    /** No data end position is known; always returns {@code -1}. */
    @Override
    public final long getDataEndPosition() {
        return -1L;
    }

    /**
     * @return duration in microseconds, or {@code -9223372036854775807L}
     *         if unknown
     */
    @Override
    public final long getDurationUs() {
        return durationUs;
    }

    /**
     * Returns the seek points around {@code timeUs}.
     *
     * <p>The time is converted to a byte offset, aligned down to
     * {@code blockSize}, limited to the last full block when the data size is
     * known, and moved past {@link #firstFramePosition}. If that point lies
     * before {@code timeUs} and the next block still starts inside the
     * stream, both points are returned; otherwise the single point twice.
     *
     * @param timeUs requested presentation time in microseconds
     * @return a {@link y35} containing one or two seek points
     */
    @Override
    public final y35 getSeekPoints(long timeUs) {
        long dataSize = this.dataSize;
        long firstFramePos    = this.firstFramePosition;

        // Not seekable: the only seek point is the first frame.
        if (dataSize == -1L && !useSeekPoints) {
            e45 seekMap = new e45(0L, firstFramePos);
            return new y35(seekMap, seekMap);
        }

        // Convert the requested time to a byte position.
        int bitrate   = this.bitrate;
        // For example, 2,500,000 us at 128,000 bits/s gives byte 40,000. bitrate * timeUs is
        // computed in long.
        long rawBytePos = (long) bitrate * timeUs / 8000000L;

        // Align down to a blockSize boundary.
        long blockSize  = this.blockSize;
        // With blockSize 417, byte 40,000 aligns down to 39,615 (95 blocks).
        long alignedPos = (rawBytePos / blockSize) * blockSize;

        // Do not go past the last full block when the data size is known.
        if (dataSize != -1L) {
            // If the data is shorter than one block this goes negative; the max below lifts it to
            // 0.
            alignedPos = Math.min(alignedPos, dataSize - blockSize);
        }

        long clampedPos0 = firstFramePos + Math.max(alignedPos, 0L);

        // Start of the next block.
        long clampedPos1 = clampedPos0 + blockSize;

        // Continuing the example, 39,615 bytes map to 2,475,937 us, which is before 2,500,000, so
        // a second point follows.
        long timeUs0 = Math.max(0L, clampedPos0 - firstFramePos)
                * 8000000L
                / bitrate;

        e45 point0 = new e45(timeUs0, clampedPos0);

        // Single point when the size is unknown, the first point is not
        // before the requested time, or the next block is past the end.
        if (dataSize == -1L || timeUs0 >= timeUs || clampedPos1 >= inputLength) {
            return new y35(point0, point0);
        }

        // In the example, the next block at 40,032 maps to 2,502,000 us, so the two points bracket
        // the requested time.
        long timeUs1 = Math.max(0L, clampedPos1 - firstFramePos)
                * 8000000L
                / bitrate;

        e45 point1 = new e45(timeUs1, clampedPos1);
        return new y35(point0, point1);
    }

    /**
     * Converts a byte position to a presentation time in microseconds.
     *
     * @param seekPosition byte position
     * @return presentation time in microseconds
     */
    @Override
    public final long getTimeUs(long seekPosition) {
        // Positions before the first frame map to 0. A bitrate of 0 throws ArithmeticException.
        return Math.max(0L, seekPosition - firstFramePosition)
                * 8000000L
                / bitrate;
    }

    /**
     * @return {@code true} when {@link #dataSize} is known or
     *         {@link #useSeekPoints} is set
     */
    @Override
    public final boolean isSeekable() {
        // With an unknown length and no useSeekPoints, getSeekPoints only ever returns the first
        // frame.
        return dataSize != -1L || useSeekPoints;
    }
}
