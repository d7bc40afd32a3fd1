/*
 * Adapts one FlowCollector to several behaviors chosen by mode. function and downstream are
 * untyped and cast per mode. In mode 3, downstream is a CoroutineScope and the collector only
 * reacts to interactions without forwarding them. Forwarding modes return the downstream emit
 * directly, so downstream suspension and exceptions pass back to the upstream flow.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * A flow collector with several modes:
 * 0, the first element is skipped and the rest are passed on;
 * 1, elements are passed on while the predicate holds;
 * 2, function is called before each element is passed on;
 * 3, interactions are handled for the state layer;
 * otherwise, START is sent once while the counter is positive.
 */
class MultiModeFlowCollector(
    val mode: Int,
    val function: Any?,
    val downstream: Any?
) : FlowCollector<Any?> {

    /**
     * This constructor fixes mode 2.
     */
    constructor(downstream: FlowCollector<*>, function: Any?) :
        this(2, function, downstream)

    /**
     * The flag is set before emitting, so START is not retried even if that emit throws. Counts of
     * zero or below never touch the flag.
     */
    suspend fun emitStartOnce(count: Int) {
        if (count > 0) {
            val started = function as Ref.BooleanRef
            if (!started.element) {
                started.element = true
                (downstream as FlowCollector<Any?>).emit(ProgressEvent.START)
            }
        }
    }

    override suspend fun emit(value: Any?) {
        when (mode) {
            // While the count is below 1, the value is dropped and the count goes up by one.
            // Starting at 0, the first value is dropped (count becomes 1) and every later value is
            // forwarded. Starting at -1, two values are dropped.
            0 -> {
                val counter = function as EmitCounter
                val count = counter.count
                if (count >= 1) {
                    (downstream as FlowCollector<Any?>).emit(value)
                } else {
                    counter.count = count + 1
                }
            }
            // When the predicate first fails, that value is not emitted. Throwing
            // FlowAbortException with this collector attached ends the collection.
            1 -> {
                val predicate = function as suspend (Any?) -> Boolean
                if (predicate(value)) {
                    val fvar = downstream as FlowCollector<Any?>
                    return fvar.emit(value)
                } else {
                    throw FlowAbortException(this)
                }
            }
            // The function runs before forwarding, so if it throws, the value is never emitted.
            2 -> {
                val collector = downstream as FlowCollector<Any?>
                val function = function as suspend (Any?) -> Unit
                function(value)
                return collector.emit(value)
            }
            3 -> {
                val scope = downstream as CoroutineScope
                val handler = function as RippleHandler
                val interaction = value as UserInteraction
                // End and cancel both release the press that started the interaction.
                if (interaction is PressStart) {
                    handler.onPress(interaction, scope)
                } else if (interaction is PressEnd) {
                    handler.onRelease(interaction.press)
                } else if (interaction is PressCancel) {
                    handler.onRelease(interaction.press)
                } else {
                    // Hover and focus interactions are kept in an ordered list, and removals match
                    // the originating enter or focus event. Any other interaction type returns
                    // without touching the layer.
                    val layer = handler.stateLayer as StateLayerController
                    val alphaState: ValueState = layer.rippleAlpha as AlphaState
                    val interactions = layer.interactions as ArrayList<Any?>
                    val isHover = interaction is HoverEnter
                    if (isHover) {
                        interactions.add(interaction)
                    } else if (interaction is HoverExit) {
                        interactions.remove(interaction.enter)
                    } else if (interaction is FocusGained) {
                        interactions.add(interaction)
                    } else {
                        if (interaction !is FocusLost) {
                            return
                        }
                        interactions.remove(interaction.focus)
                    }
                    // The newest remaining interaction decides the target, and an animation starts
                    // only when it differs from the stored one. Example: after hover enter then
                    // focus gained, focus wins with focusedAlpha. After focus lost, hover wins
                    // again with hoveredAlpha and the default spec.
                    val current = ListHelpers.latest(interactions) as UserInteraction?
                    if ((layer.currentInteraction as UserInteraction?) != current) {
                        if (current != null) {
                            val target = if (current is HoverEnter) (alphaState.value as RippleAlphaValues).hoveredAlpha
                            else if (current is FocusGained) (alphaState.value as RippleAlphaValues).focusedAlpha
                            else 0.0f
                            val defaultSpec = RippleSpecs.defaultSpec
                            // Because FocusGained and HoverEnter are separate types here, this
                            // test holds exactly when the current interaction is a focus, which
                            // then gets a 45 ms focus-curve tween.
                            val spec = if (current !is HoverEnter && current is FocusGained) {
                                TweenTiming(45, Easings.focusCurve)
                            } else {
                                defaultSpec
                            }
                            val block = AnimateLayerTask(layer, target, spec, null)
                            scope.launch(block = block as suspend CoroutineScope.() -> Unit)
                        } else {
                            val defaultSpec = RippleSpecs.defaultSpec
                            val block = TaskBlocks(layer, defaultSpec, null, 22)
                            scope.launch(block = block as suspend CoroutineScope.() -> Unit)
                        }
                        layer.currentInteraction = current
                    }
                }
            }
            else -> {
                // In any other mode the value must be a Number, and it is truncated to an Int
                // count.
                emitStartOnce((value as Number).toInt())
            }
        }
    }
}
