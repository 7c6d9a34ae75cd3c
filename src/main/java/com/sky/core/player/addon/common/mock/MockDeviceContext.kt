/*
 * Supplies fixed device and SDK metadata for tests: every property returns a constant, and the
 * class is open so tests can override single values.
 */
package com.sky.core.player.addon.common.mock

import com.sky.core.player.addon.common.DeviceContext

open class MockDeviceContext : DeviceContext {
    /**
     * Reported through platformName; a subclass cannot reach this private field, so it must
     * override the property to change the value.
     */
    private val mockedPlatformName = "iOS"
    private val mockedUserAgent = "UserAgent"

    override val applicationBuildId: String
        get() = "0"
    override val applicationBundleId: String
        get() = "com.example"
    override val applicationName: String
        get() = "ApplicationName"
    override val applicationVersion: String
        get() = "ApplicationVersion"
    override val platformName: String
        get() = mockedPlatformName
    override val playerVersion: String
        get() = "0.0.0"
    override val sdkName: String
        get() = "core-video-sdk-mobile"
    override val sdkVersion: String
        get() = "1.2.3"
    override val userAgent: String
        get() = mockedUserAgent
}
