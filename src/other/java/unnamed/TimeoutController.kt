/*
 * Offers two suspend functions, written in continuation-passing form, that pass the request to the
 * object returned by provider.next(). delayWithin forwards both bounds and delay forwards one;
 * each returns the delegate's value wrapped in a LongResult. When provider or its next() is null,
 * each returns LongResult(0) without suspending. Each reuses its own continuation type when that
 * continuation is flagged as resumed, and creates a new one otherwise.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class TimeoutController {
    /**
     * A null provider makes both methods return 0 at once.
     */
    @JvmField var provider: TimeProvider? = null
    @JvmField var callback: Function0<*>? = null
    @JvmField var scope: CoroutineScope? = null

    fun delayWithin(initialDelay: Long, maxDelay: Long, completion: BaseContinuation?): Any? {
        val continuation: DelayWithinContinuation
        // A continuation of this method's type with the sign bit set is being resumed, and
        // subtracting MIN_VALUE recovers the real label. For example, label 1 flagged is
        // -2147483647, and -2147483647 - (-2147483648) = 1.
        if (completion is DelayWithinContinuation && (completion.label and Int.MIN_VALUE) != 0) {
            completion.label -= Int.MIN_VALUE
            continuation = completion
        } else {
            continuation = DelayWithinContinuation(this, completion)
        }
        var result = continuation.result
        val labin = continuation.label
        val value: Long
        // Label 1 means the delegate call has finished, and its LongResult is unwrapped from the
        // stored result.
        if (labin != 0) {
            if (labin != 1) {
                ErrorReporter.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            throwOnFailure(result)
            value = (result as LongResult).value
        } else {
            throwOnFailure(result)
            val next = provider?.next()
            if (next == null) {
                value = 0L
            } else {
                // label is set before the call so that a resume takes the label 1 path.
                continuation.label = 1
                result = next.delayWithin(initialDelay, maxDelay, continuation)
                val previous = SuspendMarkers.COROUTINE_SUSPENDED
                // The suspended marker is passed up unchanged so the caller suspends as well.
                if (result === previous) {
                    return previous
                }
                value = (result as LongResult).value
            }
        }
        return LongResult(value)
    }

    /**
     * Follows the same steps as delayWithin but forwards only initialDelay, and uses its own
     * continuation type so the two never reuse each other's state.
     */
    fun delay(initialDelay: Long, completion: BaseContinuation?): Any? {
        val continuation: DelayContinuation
        if (completion is DelayContinuation && (completion.label and Int.MIN_VALUE) != 0) {
            completion.label -= Int.MIN_VALUE
            continuation = completion
        } else {
            continuation = DelayContinuation(this, completion)
        }
        var result = continuation.result
        val labin = continuation.label
        val value: Long
        if (labin != 0) {
            if (labin != 1) {
                ErrorReporter.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            throwOnFailure(result)
            value = (result as LongResult).value
        } else {
            throwOnFailure(result)
            val next = provider?.next()
            if (next == null) {
                value = 0L
            } else {
                continuation.label = 1
                result = next.delay(initialDelay, continuation)
                val previous = SuspendMarkers.COROUTINE_SUSPENDED
                if (result === previous) {
                    return previous
                }
                value = (result as LongResult).value
            }
        }
        return LongResult(value)
    }
}
