/*
 * Mode 0 emits the seed value and then collects source, passing each step through the transform
 * with a shared ref that holds the running value, much like a scan. Any other mode treats value as
 * a second Flow, combines it with source through the transform, and runs that merge in a scoped
 * coroutine.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref

class TransformFlow(
    val value: Any?,
    val source: Flow<*>,
    val transform: Function3<*, *, *, *>,
    val mode: Int
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (this.mode) {
            0 -> {
                val ref = Ref.ObjectRef<Any?>()
                ref.element = this.value
                // The seed is emitted before upstream collection starts, so collectors receive it
                // even when source is empty.
                collector.emit(this.value)
                (this.source as UpstreamFlow).collect(FlowStepCollector(3, ref, this.transform as SuspendOperation, collector))
            }
            else -> {
                // In this mode value must itself be a Flow, or the cast fails.
                val result = MergeFlowCollector(
                    arrayOf(this.value as Flow<*>, this.source),
                    CombineStep(this.transform, null, 3),
                    collector,
                    null
                )
                // collect suspends here until the scoped coroutine running the merge completes.
                suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                    val coroutine = ScopedFlowCoroutine(continuation, continuation.context)
                    CoroutineStarter.startInScope(coroutine, true, coroutine, result)
                }
            }
        }
    }
}
