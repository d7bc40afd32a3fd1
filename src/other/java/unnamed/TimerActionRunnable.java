/*
 * Runnable that acts on a TimedPlayer by kind: 0 ends playback, 1 stops, 2 updates, and any other
 * kind refreshes.
 */
package unnamed;

import java.util.Timer;

public final class TimerActionRunnable implements Runnable {
    public final int kind;
    public final TimedPlayer owner;

    public TimerActionRunnable(TimedPlayer owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        TimedPlayer owner = this.owner;
        switch (kind) {
            case 0:
                // Any Exception is reported and the remaining steps are skipped; for example, a
                // listener that is not a ListenerImpl fails the cast after the timer is already
                // gone.
                try {
                    owner.active = false;
                    owner.stop();
                    owner.setState(1);
                    Timer timer = owner.timer;
                    if (timer != null) {
                        // cancel discards the timer's scheduled tasks, and clearing the field lets
                        // later code see that no timer is set.
                        timer.cancel();
                    }
                    owner.timer = null;
                    owner.finished = true;
                    owner.pending = false;
                    PlayerListener listener = owner.listener;
                    // ENDED is emitted only when both the listener and its event sink exist.
                    if (listener != null) {
                        EventSink sink = ((ListenerImpl) listener).eventSink;
                        if (sink != null) {
                            sink.emit(PlayerEvent.ENDED);
                        }
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                return;
            case 1:
                owner.stop();
                return;
            case 2: {
                int defaultState = TimedPlayer.DEFAULT_STATE;
                owner.update();
                // The timer is dropped only when cancelTimerOnUpdate is set, and only after update
                // has run.
                if (owner.cancelTimerOnUpdate) {
                    Timer timer = owner.timer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    owner.timer = null;
                }
                return;
            }
            default: {
                int defaultState = TimedPlayer.DEFAULT_STATE;
                owner.refresh();
                return;
            }
        }
    }
}
