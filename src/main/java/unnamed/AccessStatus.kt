/*
 * Holds the backend's account state: sign-in, e-mail, premium flag and expiry.
 */
package unnamed

class AccessStatus(
    val signedIn: Boolean,
    val email: String?,
    val premium: Boolean,
    val expiresAt: Long,
)
