package com.calrara.streamsentrycore.auth

/**
 * Tells the host the user must sign in again; errorType comes from the provider list's error mapping.
 */
data class SignIn(val errorType: String)
