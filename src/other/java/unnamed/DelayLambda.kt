package unnamed

class DelayLambda : suspend (Long) -> Unit {
    /**
     * Wraps waitMillis so it can be passed around as a suspend function value.
     */
    override suspend fun invoke(delayMillis: Long) {
        waitMillis(delayMillis)
    }
}
