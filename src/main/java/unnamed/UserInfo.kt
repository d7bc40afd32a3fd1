package unnamed

/**
 * The account as the backend sees it. The no-argument form is the placeholder shown while a
 * refresh runs: loaded is false until the backend answered.
 */
class UserInfo(
    @JvmField val loaded: Boolean = false,
    @JvmField val email: String? = null,
    @JvmField val enterprise: Boolean = false,
    @JvmField val premium: Boolean = false,
    @JvmField val expiresAt: Long = 0,
    /** A purchase made on this device before signing in, not yet moved to the account. */
    @JvmField val pendingMigration: Boolean = false,
    /** The plan is a store subscription the user can manage. */
    @JvmField val subscription: Boolean = false,
)
