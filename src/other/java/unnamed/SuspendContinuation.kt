/*
 * Keeps the request, state, callback and reference of a suspended call, then re-enters
 * RequestExecutor.execute with itself when resumed.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref

class SuspendContinuation(continuation: Continuation<Any?>?) :
    ContinuationImpl(continuation) {

    var request: RequestData? = null
    var state: StateHolder? = null
    var callback: Function1<*, *>? = null
    var resultRef: Ref.ObjectRef<*>? = null
    var result: Any? = null
    var resumeState = 0
    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Sets the top bit while keeping the stored state in the lower bits.
        resumeState = resumeState or Int.MIN_VALUE
        return RequestExecutor.execute(null, null, 0L, null, this)
    }
}
