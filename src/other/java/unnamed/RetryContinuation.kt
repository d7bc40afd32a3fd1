/*
 * Holds the suspended state of RetryOwner.attempt. On resume it stores the result, flags the label
 * and calls attempt again with itself.
 */
package unnamed

import java.io.Serializable

import kotlin.jvm.internal.Ref

class RetryContinuation(
    @JvmField val owner: RetryOwner,
    completion: BaseContinuation?,
) : BaseContinuation(completion) {
    @JvmField var savedFirst: Any? = null
    @JvmField var savedSecond: Any? = null
    @JvmField var savedSerializable: Serializable? = null
    @JvmField var savedRef: Ref.ObjectRef<*>? = null
    @JvmField var savedFlag: Boolean = false
    @JvmField var savedIndex: Int = 0
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    override fun invokeSuspend(value: Any?): Any? {
        this.result = value
        // Sets the sign bit, the same resumed marker that TimeoutController's delay methods test
        // and clear.
        label = (this.label or Int.MIN_VALUE)
        return owner.attempt(false, this)
    }
}
