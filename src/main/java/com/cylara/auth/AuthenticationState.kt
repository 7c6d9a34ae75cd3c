package com.cylara.auth

/** Whether the TV-provider (MVPD) sign-in of the live player is in place. */
enum class AuthenticationState {
    AUTHENTICATED, NOT_AUTHENTICATED
}
