package unnamed

import java.nio.ByteBuffer

/**
 * Reads the tunnel config the core hands to DrataNix.b(): UTF-8 text, one "key value" per line,
 * '#' starts a comment and unknown keys are skipped.
 *
 *     mtu 1400
 *     address 10.64.0.2/32
 *     route 10.64.0.0/16
 *     dns 10.64.0.1
 *     bypass_self 1
 */
object ConfigParser {
    class Cidr(val address: String, val prefixLength: Int)

    class TunnelConfig(
        val mtu: Int,
        val addresses: List<Cidr>,
        val routes: List<Cidr>,
        val dnsServers: List<String>,
        val bypassSelf: Boolean,
    )

    /** Returns null when the mtu is missing or out of range, there is no address, or a line is malformed. */
    @JvmStatic
    fun parse(bb: ByteBuffer): TunnelConfig? {
        val bytes = ByteArray(bb.remaining())
        bb.duplicate().get(bytes)
        var mtu = 0
        val addresses = mutableListOf<Cidr>()
        val routes = mutableListOf<Cidr>()
        val dns = mutableListOf<String>()
        var bypassSelf = false
        for (raw in String(bytes, Charsets.UTF_8).lines()) {
            val line = raw.substringBefore('#').trim()
            if (line.isEmpty()) continue
            val key = line.substringBefore(' ')
            val value = line.substringAfter(' ', "").trim()
            when (key) {
                "mtu" -> mtu = value.toIntOrNull() ?: return null
                "address" -> addresses += cidr(value) ?: return null
                "route" -> routes += cidr(value) ?: return null
                "dns" -> dns += value.takeIf { isAddress(it) } ?: return null
                "bypass_self" -> bypassSelf = when (value) {
                    "1" -> true
                    "0" -> false
                    else -> return null
                }
            }
        }
        if (mtu !in 576..65535 || addresses.isEmpty()) return null
        return TunnelConfig(mtu, addresses, routes, dns, bypassSelf)
    }

    private fun cidr(value: String): Cidr? {
        val address = value.substringBefore('/')
        val prefix = value.substringAfter('/', "").toIntOrNull() ?: return null
        if (!isAddress(address)) return null
        val max = if (address.contains(':')) 128 else 32
        return if (prefix in 0..max) Cidr(address, prefix) else null
    }

    private fun isAddress(value: String): Boolean =
        if (value.contains(':')) value.matches(Regex("[0-9a-fA-F:]+"))
        else value.split('.').let { parts -> parts.size == 4 && parts.all { (it.toIntOrNull() ?: -1) in 0..255 } }
}
