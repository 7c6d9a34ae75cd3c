/*
 * Holds fixed build constants; isDebug is always false here.
 */
package com.sky.core.player.sdk.multiplatform

internal object BuildKonfig {

    val isDebug: Boolean = false

    private val applePlatformName = "iOS"
    
    private val frameworkName = "AddonManager"
}
