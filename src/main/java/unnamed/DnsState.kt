package unnamed

/** DNS mode ("automatic" or "manual") and the servers of manual mode. */
data class DnsState(val mode: String, val servers: List<String>)
