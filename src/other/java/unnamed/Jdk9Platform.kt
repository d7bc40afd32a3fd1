/*
 * Offers and reads ALPN protocols on SSL sockets through SSLParameters. The companion decides
 * once, at class initialization, whether ALPN is available. A parsed specification version of 9 or
 * more means yes. A missing or unparsable version falls back to looking up
 * SSLSocket.getApplicationProtocol.
 */
package unnamed

import javax.net.ssl.SSLSocket

class Jdk9Platform: TlsPlatform() {
    companion object {
        @JvmField
        val supportsApplicationProtocols: Boolean

        init {
            val property = System.getProperty("java.specification.version")
            val version = if (property == null) null else StringNumbers.parseIntOrNull(property)
            var supported = false
            if (version != null) {
                if (version >= 9) {
                    supported = true
                }
            } else {
                // Without a parsable version, probe for the ALPN accessor directly.
                try {
                    SSLSocket::class.java.getMethod("getApplicationProtocol")
                    supported = true
                } catch (e: NoSuchMethodException) {
                }
            }
            supportsApplicationProtocols = supported
        }
    }

    override fun configureProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<HttpProtocol>) {
        val sslParameters = sslSocket.sslParameters
        // HTTP/1.0 is dropped, and the rest are offered by wire name in the order given.
        val names = protocols.filter { it != HttpProtocol.HTTP_1_0 }.map { it ->
            it.wireName
        }.toTypedArray()

        sslParameters.applicationProtocols = names
        sslSocket.sslParameters = sslParameters
    }

    override fun selectProtocol(sslSocket: SSLSocket): String? {
        return try {
            when (val protocol = sslSocket.applicationProtocol) {
                // Null and empty results both become null, as does an
                // UnsupportedOperationException from the socket.
                null, "" -> null
                else -> protocol
            }
        } catch (ignored: UnsupportedOperationException) {
            null
        }
    }
}
