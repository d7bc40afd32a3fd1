/*
 * When run, calls owner.execute with block. Kind 0 and every other kind make the same call.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class SuspendTaskRunner(
    val kind: Int,
    val owner: TaskExecutor,
    val block: QueuedTask
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                owner.execute(block)
            }
            else -> {
                owner.execute(block)
            }
        }
    }
}
