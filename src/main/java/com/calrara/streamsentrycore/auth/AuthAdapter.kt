package com.calrara.streamsentrycore.auth

/**
 * Authorization outcomes as flags.
 */
class AuthAdapter {
    companion object {
        const val AUTHENTICATED = true
        const val UNAUTHENTICATED = false
    }
}
