package unnamed

object DefaultAppSet {
    /** The split-tunnel list before the user picked any app: none. */
    @JvmField
    val defaultApps: Set<String> = emptySet()
}
