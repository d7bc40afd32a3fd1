package unnamed

public class DelegatingDensity private constructor(
    val mode: Int,
    val delegate: DensityConverter
) : DensityConverter by delegate {
    val lock = Gate()
    var isPaused = false
    var isStopped = false

    /**
     * The converter constructor gives mode 0, which releases the gate after waiting in
     * awaitResult; the DensityScope constructor gives mode 1, which does not.
     */
    constructor(delegate: DensityConverter) : this(0, delegate)

    constructor(delegate: DensityScope) : this(1, delegate)

    // Waits on the gate unless a flag is already set; mode 0 also releases the gate afterwards.
    suspend fun awaitResult(): Boolean {
        when (mode) {
            0 -> if (!isPaused && !isStopped) {
                lock.await()
                lock.release(null)
            }
            else -> if (!isPaused && !isStopped) {
                lock.await()
            }
        }

        // A stop alone returns false.
        return isPaused
    }

    // Waits on the gate, then clears both flags.
    suspend fun resetState() {
        lock.await()
        isPaused = false
        isStopped = false
    }
}
