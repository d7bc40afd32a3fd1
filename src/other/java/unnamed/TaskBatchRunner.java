package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.ScheduledExecutorService;

/**
 * A {@link Runnable} that, while holding the lock of a {@link gs}, starts two
 * tasks, waits for both to complete and then continues with a {@link pq0}
 * on the owner's executor.
 */
public final class TaskBatchRunner implements Runnable {

    /** Enclosing {@link gs}. */
    public final gs owner;

    /** Attempt number; one less than it is passed on to the continuation. */
    public final int attempt;

    /** Value passed on to the continuation. */
    public final long startTime;

    public TaskBatchRunner(gs owner, int attempt, long startTime) {
        this.owner     = owner;
        this.attempt   = attempt;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        final gs      gs    = owner;
        final int     least   = attempt;
        final long    instant = startTime;

        // Both tasks are started and the continuation is registered under gs's lock. Other code
        // that locks gs never sees one task started without the other.
        synchronized (gs) {
            // index is attempt minus one, and c receives 3 - index. For example, attempt 1 gives
            // c(3), and attempt 4 gives c(0).
            int index = least - 1;
            final Task pending = ((dr0) gs.d).c(3 - index);
            Task other = ((vq0) gs.e).b();

            // whenAllComplete finishes once both tasks are done, even if either one failed, so pq0
            // gets both tasks to check their outcomes itself.
            Task task2 = Tasks.whenAllComplete(pending, other);
            task2.continueWithTask(
                    (ScheduledExecutorService) gs.g,
                    new pq0(gs, pending, other, instant, index)
            );
        }
    }
}
