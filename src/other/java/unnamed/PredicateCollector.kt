/*
 * Collects a flow until an element satisfies the predicate, and keeps that element in the shared
 * reference. The caller reads the match from the reference after collection ends.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref.ObjectRef

class PredicateCollector(lastUsedDst: suspend (Any?) -> Boolean, resultRef: ObjectRef<Any?>, actionIndexes: Int) : FlowCollector<Any?> {

    private val hasArgs: Int = actionIndexes
    private val lastUsedDst: suspend (Any?) -> Boolean = lastUsedDst
    private val resultRef: ObjectRef<Any?> = resultRef

    override suspend fun emit(value: Any?) {
        // Both index branches test the predicate and store the value in the same way. Elements
        // that fail the predicate are ignored, and the reference keeps its earlier content.
        if(hasArgs == 0) when {
            lastUsedDst(value) -> {
                // Stores the first match and stops the collection
                resultRef.element = value
                throw p(this)
            }
        } else {
            when {
                lastUsedDst(value) -> {
                    resultRef.element = value
                    throw p(this)
                }
            }
        }
    }
}
