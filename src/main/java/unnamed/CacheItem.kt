package unnamed

/** A disk-usage row: cacheSize in bytes, negative when unknown. */
class CacheItem(
    @JvmField val title: String,
    @JvmField val desc: String,
    @JvmField val cacheSize: Long,
    @JvmField val marked: Boolean = false,
)
