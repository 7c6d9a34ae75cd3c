/*
 * Exposes the SDK version from build config and whether the SDK is running, judged by whether
 * requireIdentityKoin succeeds.
 */
package com.cylara.identity

/**
 * Class used to describe what the SDK is and check if it is running
 */
object SharedIdentitySDK {

    val version: String get() = BuildKonfig.identitySDKVersion

    /**
     * When `true` the SDK is running
     */
    val hasStarted: Boolean
        get() = try {
            requireIdentityKoin()
            true
        } catch (e: IllegalStateException) {
            false
        }
}
