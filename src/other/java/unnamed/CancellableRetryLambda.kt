/*
 * Runs pointer input in one of two modes chosen by kind. In kind 0, value is a CoroutineContext
 * and block is a suspend function on the pointer scope, which is repeated while that context is
 * active. In any other kind, value is a DelegatingDensity tap state and block takes two offsets.
 * In that mode the routine waits for a press, takes the result of r, records on the tap state
 * whether that result was null, and completes its lock.
 */
package unnamed

import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.r

class CancellableRetryLambda(
    val kind: Int,
    val value: Any?,
    val block: Function2<*, *, *>
) : suspend (PointerScope) -> Unit {
    override suspend fun invoke(scope: PointerScope) {
        when (kind) {
            0 -> {
                val context = value as CoroutineContext
                // Runs the block again and again while the context is active,
                // waiting for all pointers to be released after each round.
                while (isContextActive(context)) {
                    try {
                        (block as suspend (PointerScope) -> Any?).invoke(scope)
                        awaitPointersUp(scope)
                    } catch (e: CancellationException) {
                        // A cancellation is rethrown only once the context itself is inactive.
                        // Otherwise it just ends the current round, which still waits for all
                        // pointers up before the loop checks again.
                        if (!isContextActive(context)) {
                            throw e
                        }
                        awaitPointersUp(scope)
                    }
                }
            }
            else -> {
                val down = awaitFirstPress(scope, false, PointerPass.Main)
                // The press is consumed only when its pressed state changed.
                if (down.pressed != down.previousPressed) {
                    down.consume()
                }
                val up = r(scope)
                val tapState = value as DelegatingDensity
                // A null result sets isStopped and skips the callback. A non-null result sets
                // isPaused and passes the down position and then the up position. The lock is
                // completed in both cases, after the flag is set.
                if (up == null) {
                    tapState.isStopped = true
                    tapState.lock.complete(null)
                } else {
                    tapState.isPaused = true
                    tapState.lock.complete(null)
                    (block as (PointerOffset, PointerOffset) -> Any?).invoke(
                        PointerOffset(down.position),
                        PointerOffset(up.position)
                    )
                }
            }
        }
    }
}
