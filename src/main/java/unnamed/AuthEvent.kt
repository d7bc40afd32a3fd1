package unnamed

/** What a sign-in step ended in, for the login screen to act on. */
sealed class AuthEvent {
    class OtpSent(val email: String, val digits: Int) : AuthEvent()
    class Failed(val message: String?) : AuthEvent()
    object AppleUnavailable : AuthEvent()
}
