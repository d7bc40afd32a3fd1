/*
 * Runs block with a CollectorScope that wraps the downstream collector and the collecting
 * coroutine's context. releaseIntercepted is called once when the block ends, whether it returns
 * normally or throws.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import kotlin.coroutines.coroutineContext

class ProducerFlow(
    val block: suspend (CollectorScope) -> Unit
) : Flow<Any?>, ScopedFlowSource {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        val producerScope = CollectorScope(collector, coroutineContext)
        try {
            block(producerScope)
        } catch (e: Throwable) {
            // The scope is released before the exception is rethrown, so a failing block does not
            // skip cleanup.
            producerScope.releaseIntercepted()
            throw e
        }
        producerScope.releaseIntercepted()
    }
}
