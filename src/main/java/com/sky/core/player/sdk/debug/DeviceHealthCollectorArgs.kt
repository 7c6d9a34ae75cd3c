/*
 * Wraps one VideoDebugEventProvider as constructor arguments; equality, hashing and text all defer
 * to that provider, so two instances are equal exactly when their providers are.
 */
package com.sky.core.player.sdk.debug

internal class DeviceHealthCollectorArgs(
    val videoDebugEventProvider: VideoDebugEventProvider
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceHealthCollectorArgs) return false

        if (videoDebugEventProvider != other.videoDebugEventProvider) return false

        return true
    }

    override fun hashCode(): Int {
        return videoDebugEventProvider.hashCode()
    }

    override fun toString(): String {
        return "DeviceHealthCollectorArgs(videoDebugEventProvider=$videoDebugEventProvider)"
    }
}
