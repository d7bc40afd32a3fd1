// Stand-in for Sign in with Apple (outside code); see README.
package com.dratanix

/** Stand-in for Sign in with Apple (a sign-in service): always unavailable. */
object AppleSignIn {
    /** Starts the sign-in; false when it is unavailable. */
    fun start() = false
}
