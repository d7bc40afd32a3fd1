package unnamed

/** Outcome of a purchase verification or a redeem: error is null on success. */
class VerifyState(val error: VerifyError?)

/** newToken: the backend's token for a retry; null offers a reload instead. */
class VerifyError(val message: String?, val newToken: String?)
