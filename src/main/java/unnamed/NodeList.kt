package unnamed

/** The selector's rows, with the account's flags (bit 1: premium) and premium slots. */
class NodeList @JvmOverloads constructor(
    @JvmField val items: List<NodeListItem>,
    val flags: Int = 0,
    val premiumSlots: Int = 0,
)
