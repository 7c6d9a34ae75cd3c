package com.sky.core.player.sdk.addon

import com.sky.core.player.sdk.addon.externalDisplay.ExternalDisplayConfiguration

/**
 * A configuration class for various external display addons.
 *
 * @property externalDisplayConfiguration The configuration for external displays.
 */
public data class DisplayAddonsConfiguration(
    public val externalDisplayConfiguration: ExternalDisplayConfiguration,
    public val displayRecordCheck: Boolean,
) {
    // The record-check flag is hashed ahead of the display configuration.
    override fun hashCode(): Int =
        displayRecordCheck.hashCode() * 31 + externalDisplayConfiguration.hashCode()
}
