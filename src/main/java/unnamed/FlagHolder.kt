package unnamed

import java.util.concurrent.atomic.AtomicBoolean

object FlagHolder {
    /** Set once the app has come to the foreground in this process. */
    @JvmField
    val flag = AtomicBoolean(false)
}
