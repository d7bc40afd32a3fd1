/*
 * Holds the resume state for a suspended ConfigParser.process call: the last result, a ref and the
 * label.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref

class SuspendContinuation2(
    completion: Continuation<Any?>?
) : ContinuationBase(completion) {
    var resultRef: Ref.ObjectRef<*>? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // The or sets only the top bit, so the low bits of label are kept; for example, label 2
        // becomes 0x80000002.
        this.label = this.label or Int.MIN_VALUE
        return ConfigParser.process(null, null, this)
    }
}
