/*
 * Bundles the settings handed to addon creation: advertising and event-boundary settings are
 * nullable and may be absent, while the app, display and per-addon configuration list are always
 * supplied.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonConfiguration
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.sdk.addon.eventBoundary.EventBoundaryConfiguration

public data class AddonFactoryConfiguration(
    public val advertConfiguration: AdvertisingConfiguration?,
    public val appConfiguration: AppConfiguration,
    public val displayAddonsConfiguration: DisplayAddonsConfiguration,
    public val eventBoundaryConfiguration: EventBoundaryConfiguration?,
    public val addonConfigurations: List<AddonConfiguration>,
)
