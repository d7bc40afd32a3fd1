/*
 * Implements a frame clock whose awaitFrame suspends the caller until a frame arrives, then
 * returns what onFrame computes. The constructor used decides what source and state hold. In kind
 * 0, callbacks for the dispatcher's own Choreographer are batched in its pending list behind one
 * posted callback, while any other Choreographer gets the callback posted directly. Kind 1 queues
 * awaiters in a FrameClockState and notifies a callback when the first one arrives. Kind 2 holds
 * callers behind a GateLatch and then delegates to the wrapped clock. Every suspension registers a
 * cancellation handler.
 */
package unnamed

import android.view.Choreographer

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

// Frame clock with three modes: kind 0 posts to a Choreographer, kind 1 broadcasts
// frames to queued awaiters, kind 2 waits for a latch and then asks another clock.
class ChoreographerGate : FrameClock {
    override val key: CoroutineContext.Key<*>
        get() = FrameClockKey.KEY

    /**
     * Only the constructors set kind. awaitFrame casts source and state to the types that
     * constructor stored, so all three must stay in step.
     */
    val kind: Int
    val source: Any?
    val state: Any?

    constructor(choreographer: Choreographer, dispatcher: UiFrameDispatcher) {
        kind = 0
        source = choreographer
        state = dispatcher
    }

    constructor(onNewAwaiters: NewAwaiterCallback) {
        kind = 1
        source = onNewAwaiters
        state = FrameClockState()
    }

    constructor(clock: ChoreographerGate) {
        kind = 2
        source = clock
        state = GateLatch(8, false)
    }

    suspend fun <R> awaitFrame(onFrame: (Long) -> R): R {
        when (kind) {
            0 -> {
                val dispatcher = state as UiFrameDispatcher
                return suspendCancellableCoroutine { continuation ->
                    val callback = FrameResumeCallback(continuation, this, onFrame)
                    // Batching happens only when the dispatcher drives this same Choreographer.
                    // frameScheduled is read and set under the dispatcher lock, so while it stays
                    // true, later awaiters are only added to the list and no second
                    // dispatchCallback is posted.
                    if (dispatcher.choreographer == source as Choreographer) {
                        synchronized(dispatcher.lock) {
                            dispatcher.pendingCallbacks.add(callback)
                            if (!dispatcher.frameScheduled) {
                                dispatcher.frameScheduled = true
                                dispatcher.choreographer.postFrameCallback(dispatcher.dispatchCallback)
                            }
                        }
                        continuation.invokeOnCancellation(FrameCancelHandler(3, dispatcher, callback))
                    } else {
                        (source as Choreographer).postFrameCallback(callback)
                        continuation.invokeOnCancellation(FrameCancelHandler(4, this, callback))
                    }
                }
            }

            1 -> return awaitBroadcastFrame(onFrame)

            else -> {
                val latch = state as GateLatch
                // The latch is read under its lock. When it is closed, the continuation is queued
                // on it and the call resumes only when the latch resumes that waiter; a latch that
                // opened in between resumes it at once.
                val open = synchronized(latch.lock) { latch.isOpen }
                if (!open) {
                    suspendCancellableCoroutine<Unit> { continuation ->
                        synchronized(latch.lock) {
                            if (latch.isOpen) continuation.resume(Unit)
                            else (latch.waiters as ArrayList<Any?>).add(continuation)
                        }
                        continuation.invokeOnCancellation(LatchCancelHandler(2, latch, continuation))
                    }
                }
                // This line is reached only once the latch is open. The wrapped clock then
                // supplies both the frame and the onFrame result.
                return (source as ChoreographerGate).awaitFrame(onFrame)
            }
        }
    }

    /**
     * Queues one awaiter under the state lock, or fails it at once if a failure is already stored.
     * A compare-and-set loop raises the counter, and the generation read from the new value goes
     * into the cleanup built for cancellation.
     */
    private suspend fun <R> awaitBroadcastFrame(onFrame: (Long) -> R): R =
        suspendCancellableCoroutine { continuation ->
            val clockState = state as FrameClockState
            val awaiter = FrameAwaiter()
            awaiter.continuation = continuation
            awaiter.onFrame = onFrame
            val onNewAwaiters = source as NewAwaiterCallback
            val generation = IntBox()
            generation.value = -1
            var firstAwaiter = false
            // A stored failure resumes the continuation with that error before anything is queued.
            // That is why the failed path needs no cleanup handle.
            val failed = synchronized(clockState.lock) {
                val failure = clockState.failure as Throwable?
                if (failure != null) {
                    awaiter.continuation?.resumeWith(Result.failure(failure))
                    true
                } else {
                    val counter: AtomicInteger = clockState.counter as AtomicCounter
                    var current: Int
                    var next: Int
                    do {
                        current = counter.get()
                        next = current + 1
                    } while (!counter.compareAndSet(current, next))
                    // The low 27 bits count the awaiters, the next 4 bits hold the frame generation.
                    firstAwaiter = (0x7ffffff and next) == 1
                    generation.value = next ushr 27 and 0xf
                    (clockState.awaiters as AwaiterList).add(awaiter)
                    false
                }
            }
            val handle: Any = if (failed) {
                CancelHandles.NONE
            } else {
                // onNewAwaiters runs outside the lock, and only for the caller that raised the
                // count to 1.
                if (firstAwaiter) {
                    try {
                        onNewAwaiters.invoke()
                    } catch (e: Throwable) {
                        synchronized(clockState.lock) {
                            // Only the first failure is kept. It fails every queued awaiter, nulls
                            // the used slots, sets size to 0 and then resets the counter.
                            if (clockState.failure == null) {
                                clockState.failure = e
                                val awaiters = clockState.awaiters as AwaiterList
                                val items = awaiters.items
                                val size = awaiters.size
                                for (i in 0 until size) {
                                    (items[i] as FrameAwaiter).continuation?.resumeWith(Result.failure(e))
                                }
                                val cleared = clockState.awaiters as AwaiterList
                                cleared.items.fill(null, 0, cleared.size)
                                cleared.size = 0
                                val counter: AtomicInteger = clockState.counter as AtomicCounter
                                var current: Int
                                // Reset the awaiter count and move on to the next generation.
                                do {
                                    // Example: generation 3 with 5 awaiters becomes 4 shl 27, a
                                    // count of 0. Generation 15 wraps to 0.
                                    current = counter.get()
                                } while (!counter.compareAndSet(current, ((current ushr 27 and 0xf) + 1 and 0xf) shl 27))
                            }
                        }
                    }
                }
                CancelActionHandle(AwaiterCleanup(0, awaiter, clockState, generation))
            }
            continuation.invokeOnCancellation(CancellationForwarder(handle, 0))
        }
}
