/*
 * A FlowCollector whose behaviour depends on variant, with first, second, third and state reused
 * for each case. Variant 0 keeps one child job per emitted value: it cancels and joins the
 * previous job, then launches a CollectBlock. Variant 1 counts press, hover and focus interactions
 * and updates an IndicationNode's three flags. Every other variant, including 2 from the secondary
 * constructor, treats values as a Boolean that starts a TaskBlock or cancels it.
 */
package unnamed

import java.io.Serializable

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector

class ScopedFlowCollector(
    @JvmField val variant: Int,
    @JvmField val state: Serializable?,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
) : FlowCollector<Any?> {

    /**
     * Fixes variant to 2 and maps its arguments: first is the counter that must be nonzero, state
     * is the job ref, second is the scope, and third is passed on to TaskBlock.
     */
    constructor(
        first: IntCounter?,
        state: Ref.ObjectRef<*>?,
        second: ChannelScope?,
        third: IntCounter?,
    ) : this(2, state, first, second, third)

    override suspend fun emit(value: Any?) {
        when (variant) {
            0 -> {
                // Cancel and await the previous child before launching one for the new value
                val ref = state as Ref.ObjectRef<Any?>
                val job = ref.element as Job?
                if (job != null) {
                    job.cancel(ChildCancellation("Child of the scoped flow was cancelled"))
                    job.join()
                }
                // The new job is stored in the ref so that the next emitted value cancels it.
                ref.element = CoroutineLauncher.launch(
                    first as CoroutineScope,
                    null,
                    LaunchStart.UNDISPATCHED,
                    CollectBlock(second as ScopedFlow, third as FlowCollector<*>, value, null),
                    1
                )
            }
            1 -> {
                val interaction = value as UiInteraction
                val focusCount = second as IntCounter
                val hoverCount = first as IntCounter
                val pressCount = state as IntCounter
                // Interaction types not listed here leave all three counts unchanged.
                when (interaction) {
                    is PressStart -> pressCount.count++
                    is PressRelease -> pressCount.count--
                    is PressCancel -> pressCount.count--
                    is HoverEnter -> hoverCount.count++
                    is HoverExit -> hoverCount.count--
                    is FocusGain -> focusCount.count++
                    is FocusLoss -> focusCount.count--
                }
                // Each flag is true while its count is positive. For example, two PressStarts
                // followed by one PressRelease leave pressCount at 1, so pressed stays true.
                val pressed = pressCount.count > 0
                val hovered = hoverCount.count > 0
                val focused = focusCount.count > 0
                val node = third as IndicationNode
                var changed = false
                if (node.pressed != pressed) {
                    node.pressed = pressed
                    changed = true
                }
                if (node.hovered != hovered) {
                    node.hovered = hovered
                    changed = true
                }
                if (node.focused != focused) {
                    node.focused = focused
                    changed = true
                }
                // Draw is invalidated only when at least one flag changed, so repeated events with
                // the same result cause no redraw.
                if (changed) {
                    NodeInvalidator.invalidateDraw(node)
                }
            }
            else -> {
                val active = value as Boolean
                val ref = state as Ref.ObjectRef<Any?>
                if (active) {
                    val counter = first as IntCounter
                    val scope = second as ChannelScope
                    val otherCounter = third as IntCounter
                    // Launches only when counter is nonzero and no job is stored, so repeated true
                    // values never start a second TaskBlock.
                    if (counter.count != 0 && ref.element == null) {
                        ref.element = CoroutineLauncher.launch(
                            scope,
                            null,
                            null,
                            TaskBlock(counter, ref, otherCounter, scope, null, 22),
                            3
                        )
                    }
                } else {
                    // A false value cancels any running job and clears the ref, which lets the
                    // next true value launch again.
                    val job = ref.element as Job?
                    job?.cancel(null)
                    ref.element = null
                }
            }
        }
    }
}
