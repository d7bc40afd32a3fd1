/*
 * Holds one plan: its name, a premium flag and an expiry value.
 */
package unnamed

class Plan(val name: String, val premium: Boolean, val expiresAt: Long)
