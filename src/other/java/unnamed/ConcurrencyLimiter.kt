package unnamed

import java.util.concurrent.atomic.AtomicInteger

class ConcurrencyLimiter(name: String) {
    @JvmField val mutex = SimpleMutex()
    @JvmField val counter = IndexedBox(6)
    @JvmField val semaphore = ProducerFlow(BufferSpec(2, null, 1))

    /**
     * The box is read as an AtomicInteger; any other content makes the cast throw.
     */
    val activeCount: Int?
        get() = (counter.value as AtomicInteger).get()

    suspend fun <T> withLock(block: suspend () -> T): T {
        // Acquire sits outside try so a failed acquire never unlocks a mutex it does not hold.
        mutex.acquire()
        try {
            return block()
        } finally {
            mutex.unlock(null)
        }
    }

    // Runs the block whether or not the lock was free; only a lock actually taken is released
    suspend fun <T> withLockIfIdle(block: suspend (Boolean) -> T): T {
        val z = mutex.tryAcquire()
        try {
            return block(z)
        } finally {
            if (z) {
                mutex.unlock(null)
            }
        }
    }
}
