/*
 * Yields ids into a sequence builder: first each of the owner's extra ids, then base plus the
 * index of every set bit in lowerBits, then base plus 64 plus the index of every set bit in
 * upperBits.
 */
package unnamed

private class BitIdCollector(private val owner: IdRange) {
    suspend fun collect(stream: SequenceScope<Long>) {
        val extraIds = owner.extraIds
        if (extraIds != null) {
            for (id in extraIds) {
                stream.yield(id)
            }
        }

        if (owner.lowerBits != 0L) {
            repeat(64) { index ->
                val isSet = (owner.lowerBits and (1L shl index)) != 0L
                if (isSet) {
                    stream.yield(owner.base + index)
                }
            }
        }

        if (owner.upperBits == 0L) {
            return
        }

        // Example: with base 100, bit 3 set in upperBits yields 167.
        repeat(64) { index ->
            val isSet = (owner.upperBits and (1L shl index)) != 0L
            if (isSet) {
                stream.yield(owner.base + index + 64)
            }
        }
    }
}
