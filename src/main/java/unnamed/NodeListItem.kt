package unnamed

/**
 * A row of the node selector. viewType 0 is a divider, 1 a country header, 2 a node: rangeStart
 * is its id, rangeEnd its flags (bit 0 premium), backgroundStyle 0..3 picks ripple_v0..v3.
 */
class NodeListItem(
    @JvmField val viewType: Int,
    @JvmField val rangeStart: Long = 0,
    @JvmField val rangeEnd: Long = 0,
    @JvmField val realm: String = "",
    @JvmField val backgroundStyle: Int = 0,
    @JvmField val country: String = "",
    @JvmField val countryFormatted: String = "",
)
