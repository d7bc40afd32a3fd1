/*
 * Holds a suspended fetch's locals across suspension, and on resume re-enters DataRepository.fetch
 * with null arguments and itself as the last one.
 */
package unnamed

import kotlin.jvm.internal.Ref

class StateContinuation(
    val delegate: DataRepository,
    continuation: ContinuationImpl?
) : ContinuationImpl(continuation) {

    var owner: DataRepository? = null
    var source: DataSource? = null
    var firstValue: Any? = null
    var secondValue: Any? = null
    var firstRef: Ref.ObjectRef<*>? = null
    var secondRef: Ref.ObjectRef<*>? = null
    var thirdRef: Ref.ObjectRef<*>? = null
    var fourthRef: Ref.ObjectRef<*>? = null
    var result: Any? = null
    var resumeState = 0
    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Sets the top bit of resumeState while keeping the lower bits that record the stored
        // state.
        resumeState = resumeState or Int.MIN_VALUE
        return delegate.fetch(null, null, null, null, this)
    }
}
