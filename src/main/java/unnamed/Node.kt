package unnamed

/** A VPN node. flags bit 0 marks a premium node. */
class Node(
    val id: Long,
    val country: String,
    val countryFormatted: String,
    val realm: String,
    val latencyMillis: Long,
    val flags: Long,
)
