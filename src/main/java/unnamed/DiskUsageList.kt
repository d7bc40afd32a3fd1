/*
 * Wraps the cache rows shown by the disk-usage list.
 */
package unnamed

class DiskUsageList(@JvmField val disks: List<CacheItem>)
