/*
 * Runs one tween on a float held by PulseHost, picked by variant. Variant 0 moves fadeProgress to
 * 1 over 75 with the secondary easing. Variant 1 moves growProgress to 1 over 225 with the primary
 * easing. Variant 2 moves pulseProgress to 1 over 225 with the secondary easing. Any other variant
 * moves fadeProgress back to 0 over 150. Each branch is a two-state machine: label 0 starts the
 * animation, and label 1 is the resume after it ends.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * variant is the only field that changes behaviour; host supplies the animated values.
 */
class PulseAnimationLambda(
    @JvmField val host: PulseHost,
    completion: Continuation<*>?,
    @JvmField val variant: Int,
) : CoroutineLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * 0 before the animation starts, 1 once animateTo has been called.
     */
    @JvmField var label: Int = 0

    /**
     * The value argument is ignored. Any variant outside 0 to 2 is copied as 3, so a lambda built
     * with variant 7 runs the fade-out branch, as it would anyway.
     */
    override fun create(value: Any?, completion: Continuation<*>?): Continuation<*> {
        val variant = this.variant
        val host = this.host
        return when (variant) {
            0 -> PulseAnimationLambda(host, completion, 0)
            1 -> PulseAnimationLambda(host, completion, 1)
            2 -> PulseAnimationLambda(host, completion, 2)
            else -> PulseAnimationLambda(host, completion, 3)
        }
    }

    /**
     * Every branch does the same thing: it builds a fresh copy and runs it from label 0, so each
     * invocation animates from its own state.
     */
    override fun invoke(scope: Any?, completion: Any?): Any? {
        val variant = this.variant
        val coroutineScope = scope as CoroutineScope
        val continuation = completion as Continuation<*>
        return when (variant) {
            0 -> (create(coroutineScope, continuation) as PulseAnimationLambda).invokeSuspend(Unit)
            1 -> (create(coroutineScope, continuation) as PulseAnimationLambda).invokeSuspend(Unit)
            2 -> (create(coroutineScope, continuation) as PulseAnimationLambda).invokeSuspend(Unit)
            else -> (create(coroutineScope, continuation) as PulseAnimationLambda).invokeSuspend(Unit)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val variant = this.variant
        // outcome stays Unit unless animateTo suspends, so a caller sees completion at once when
        // the animation finishes without suspending.
        var outcome: Any? = Unit
        val host = this.host
        val previous = SuspendMarkers.COROUTINE_SUSPENDED
        when (variant) {
            0 -> {
                val label = this.label
                // A nonzero label means a resume; label 1 only rethrows a failure from the
                // animation and finishes, and any other label is reported as an illegal state with
                // a null result.
                if (label != 0) {
                    if (label == 1) {
                        throwOnFailure(result)
                    } else {
                        ErrorReporter.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    throwOnFailure(result)
                    // Paired with the last branch, which moves the same fadeProgress back to 0
                    // over 150, so variants 0 and 3 form the fade in and fade out of one value.
                    val target = host.fadeProgress
                    val spec = AnimationSpecs.tween(75, Easings.secondary, 2)
                    // label is set before the call so that, if animateTo suspends, the resume
                    // lands in the label 1 branch.
                    this.label = 1
                    if (AnimatedFloat.animateTo(target, 1.0f, spec, this) === previous) {
                        outcome = previous
                    }
                }
                return outcome
            }
            1 -> {
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        throwOnFailure(result)
                    } else {
                        ErrorReporter.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    throwOnFailure(result)
                    // The only branch that uses the primary easing; it runs as long as variant 2
                    // but drives growProgress.
                    val target = host.growProgress
                    val spec = AnimationSpecs.tween(225, Easings.primary, 2)
                    this.label = 1
                    if (AnimatedFloat.animateTo(target, 1.0f, spec, this) === previous) {
                        outcome = previous
                    }
                }
                return outcome
            }
            2 -> {
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        throwOnFailure(result)
                    } else {
                        ErrorReporter.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    throwOnFailure(result)
                    // Same duration as variant 1 but with the secondary easing, applied to
                    // pulseProgress.
                    val target = host.pulseProgress
                    val spec = AnimationSpecs.tween(225, Easings.secondary, 2)
                    this.label = 1
                    if (AnimatedFloat.animateTo(target, 1.0f, spec, this) === previous) {
                        outcome = previous
                    }
                }
                return outcome
            }
            else -> {
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        throwOnFailure(result)
                    } else {
                        ErrorReporter.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    throwOnFailure(result)
                    // Reached for variant 3 and for any other value; it is the only branch whose
                    // target is 0.
                    val target = host.fadeProgress
                    val spec = AnimationSpecs.tween(150, Easings.secondary, 2)
                    this.label = 1
                    if (AnimatedFloat.animateTo(target, 0.0f, spec, this) === previous) {
                        outcome = previous
                    }
                }
                return outcome
            }
        }
    }
}
