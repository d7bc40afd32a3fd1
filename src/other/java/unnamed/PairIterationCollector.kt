/*
 * Folds a sequence into a running value that starts from the pair, emitting each step to the yield
 * scope.
 */
package unnamed

class PairIterationCollector(val pair: Pair<*, *>, val normalArrayToIterateOver: ItemSequence, val doExpressionFromInvocationInsideThis: (Any?, Any?) -> Any?) {

    suspend fun invoke(lastRequest : YieldScope) {
        // Yields the starting pair, then every running result
        var accumulated: Any? = pair
        lastRequest.emitValue(accumulated)
        val iterator = normalArrayToIterateOver.iterator()
        while(iterator.hasNext()) {
            // For items a and b, the emitted values are the pair, then f(pair, a), then f(f(pair,
            // a), b). That makes one more emission than there are items.
            accumulated = doExpressionFromInvocationInsideThis(accumulated, iterator.next())
            lastRequest.emitValue(accumulated)
        }
    }
}
