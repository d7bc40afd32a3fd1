/*
 * Lists the four states a connection can be shown in.
 */
package unnamed

enum class ConnectionStatus { DISCONNECTED, AUTHORIZING, CONNECTING, CONNECTED }
