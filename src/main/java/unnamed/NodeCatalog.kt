package unnamed

/** The backend's node list with the account's flags (bit 1: premium) and premium slots. */
class NodeCatalog(val nodes: List<Node>, val flags: Int, val premiumSlots: Int)
