/*
 * Holds two private fixed strings: a framework name and an Apple platform name.
 */
package com.sky.core.player.addon.common

object BuildKonfig {
    private val frameworkName: String = "AddonManager"
    private val applePlatformName: String = "iOS"
}
