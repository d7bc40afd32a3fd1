package unnamed

import kotlinx.coroutines.delay

class DelayLambda : suspend (Long) -> Unit {
    /**
     * Wraps delay so it can be passed around as a suspend function value.
     */
    override suspend fun invoke(delayMillis: Long) {
        delay(delayMillis)
    }
}
