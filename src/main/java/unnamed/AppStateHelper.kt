/*
 * Keeps process-wide state: sets FlagHolder.flag at app start and records Home's last resume as
 * uptime.
 */
package unnamed

import android.os.SystemClock

object AppStateHelper {
    /** Uptime of Home's last resume. */
    @Volatile
    var resumedAt = 0L
        private set

    @JvmStatic
    fun onAppStarted() {
        FlagHolder.flag.set(true)
    }

    @JvmStatic
    fun markResumed() {
        resumedAt = SystemClock.uptimeMillis()
    }
}
