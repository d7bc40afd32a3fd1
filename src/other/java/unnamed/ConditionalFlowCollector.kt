/*
 * Passes each value to predicate along with the wrapped collector, and throws FlowAbortException
 * carrying this collector as soon as the predicate returns false.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class ConditionalFlowCollector(
    val predicate: suspend (FlowCollector<Any?>, Any?) -> Boolean,
    val collector: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (!predicate(collector, value)) {
            throw FlowAbortException(this)
        }
    }
}
