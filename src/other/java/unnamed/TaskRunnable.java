/*
 * Runnable that makes one of thirteen fixed calls on the stored task object, chosen by kind. The
 * values 0 to 11 each pick a specific branch, and any other value takes the default. The task's
 * runtime type must match the chosen branch.
 */
package unnamed;

import io.bidmachine.protobuf.InitRequest;

public final class TaskRunnable implements Runnable {
    public final Object task;
    public final int kind;

    public TaskRunnable(Object task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        Object targett = task;
        // Each branch casts before calling, so a kind that does not match the task throws
        // ClassCastException before any call is made.
        switch (kind) {
            case 0:
            ((com.applovin.impl.r5)targett).e();
            break;
            case 1:
            ((com.applovin.impl.s3)targett).notifyDataSetChanged();
            break;
            case 2:
            ((InitRequest.Builder)targett).setIfa("00000000-0000-0000-0000-000000000000");
            break;
            case 3:
            com.my.target.tb.a((com.my.target.tb) targett);
            break;
            case 4:
            com.my.target.u9.a((com.my.target.u9) targett);
            break;
            case 5:
            ((com.my.tracker.obfuscated.v0)targett).a();
            break;
            case 6:
            ((com.applovin.impl.w2) targett).notifyDataSetChanged();
            break;
            case 7:
            com.vungle.ads.internal.w2.a((com.vungle.ads.internal.w2) targett);
            break;
            case 8:
            com.my.target.wj.a((com.my.target.wj) targett);
            break;
            case 9:
            com.ogury.ad.internal.y1.a((com.ogury.ad.internal.y1) targett);
            break;
            case 10:
            ((com.my.target.zj) targett).a();
            break;
            case 11:
            // This branch passes true as the first argument, followed by the task.
            com.vungle.ads.internal.ui.z.a(true, (com.vungle.ads.internal.ui.z) targett);
            break;
            default:
            ((com.my.target.zf) targett).c();
        }
    }
}
