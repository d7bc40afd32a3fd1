package unnamed;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Message;

/**
 * Forwards {@link MediaCodec.OnFrameRenderedListener} callbacks to an
 * {@link ng3}.
 *
 * <p>When {@code b46.a} is below 30 the timestamp is split into two ints and
 * posted to the front of the target's handler queue; otherwise
 * {@link ng3#a(long)} is called directly. Every mode is handled the same way.
 */
public final class FrameRenderedListener implements MediaCodec.OnFrameRenderedListener {

    // ── Configuration ────────────────────────────────────────────────────────

    /** Dispatch mode selector. */
    public final int mode;

    /** The {@link ng3} that receives the rendered-frame callback. */
    public final ng3 target;

    // ── Constructor ──────────────────────────────────────────────────────────

    /**
     * @param owner  not stored
     * @param target the {@link ng3} to notify on frame events
     * @param mode   dispatch mode
     */
    public FrameRenderedListener(gf3 owner, ng3 target, int mode) {
        // The owner argument is not kept; only the mode and the target are stored.
        this.mode = mode;
        this.target = target;
    }

    // ── MediaCodec.OnFrameRenderedListener ───────────────────────────────────

    @Override
    public final void onFrameRendered(MediaCodec codec, long presentationTimeUs, long nanoTime) {
        // Both branches do the same thing, so the mode value never changes what happens.
        switch (mode) {
            case 0: {
                ng3 target = this.target;
                Handler handler = target.b;

                // Below 30 the time goes to the target's handler instead of a direct call.
                // Front-of-queue posting makes it run before any message already pending. The long
                // is split into arg1 (high half) and arg2 (low half) and rebuilt as ((long) arg1
                // << 32) | (arg2 & 0xFFFFFFFFL). For example, 5,000,000,000 gives arg1 1 and arg2
                // 705,032,704.
                if (b46.a < 30) {
                    // Post the timestamp, split into two ints, ahead of all pending messages.
                    handler.sendMessageAtFrontOfQueue(
                            Message.obtain(handler, 0,
                                    (int) (presentationTimeUs >> 32),   // high 32 bits as arg1
                                    (int) presentationTimeUs));          // low 32 bits as arg2
                } else {
                    // From 30 on, ng3.a runs on whatever thread delivers this callback.
                    target.a(presentationTimeUs);
                }
                return;
            }

            default: { // same handling as mode 0
                Handler handler = this.target.b;
                if (b46.a < 30) {
                    handler.sendMessageAtFrontOfQueue(
                            Message.obtain(handler, 0,
                                    (int) (presentationTimeUs >> 32),
                                    (int) presentationTimeUs));
                } else {
                    this.target.a(presentationTimeUs);
                }
                return;
            }
        }
    }
}
