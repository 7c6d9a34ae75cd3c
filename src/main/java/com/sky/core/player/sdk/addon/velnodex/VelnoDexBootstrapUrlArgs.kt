package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.factory.AppConfiguration

/**
 * An internal wrapper to provide additional arguments required for bootstrap url.
 */
internal class VelnoDexBootstrapUrlArgs(
    val proposition: AppConfiguration.Proposition,
    val velnodexConfiguration: SSAIConfiguration.VelnoDex
)
