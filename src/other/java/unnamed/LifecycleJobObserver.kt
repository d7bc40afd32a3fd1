/*
 * Ties a coroutine job to lifecycle events. On startEvent it launches LaunchBlocks in the scope
 * and stores the job in the shared jobRef. On stopEvent it cancels and clears that job. ON_DESTROY
 * resumes the waiting continuation.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LifecycleJobObserver(
    val startEvent: Lifecycle.Event?,
    val jobRef: Ref.ObjectRef<Job?>,
    val scope: CoroutineScope,
    val stopEvent: Lifecycle.Event?,
    val continuation: Continuation<Unit>,
    val source: BlockGuard,
    val action: LifecycleBlock
) : LifecycleEventObserver {
    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        // The early return means that if startEvent equals stopEvent or ON_DESTROY, only the
        // launch happens.
        if (event == startEvent) {
            val block = LaunchBlocks(source, action, null, 4)
            jobRef.element = scope.launch(block = block as suspend CoroutineScope.() -> Unit)
            return
        }
        if (event == stopEvent) {
            jobRef.element?.cancel()
            jobRef.element = null
        }
        // This is not chained with else, so an event that is both stopEvent and ON_DESTROY cancels
        // the job first and then resumes.
        if (event == Lifecycle.Event.ON_DESTROY) {
            continuation.resume(Unit)
        }
    }
}
