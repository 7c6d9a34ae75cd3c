/*
 * Carries the addon, preferred media type and DI container that the advert handler uses.
 */
package com.sky.core.player.sdk.addon.velnodex

import org.kodein.di.DI

class VelnoDexAdvertHandlerArgs(
    val addon: VelnoDexAdvertAddOn,
    val preferredMediaType: String,
    val kodein: DI
)
