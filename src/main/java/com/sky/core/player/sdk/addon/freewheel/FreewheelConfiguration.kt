/*
 * Holds the server, path, network, profile, device type and flag settings used to build an ad
 * request URL.
 */
package com.sky.core.player.sdk.addon.freewheel

data class FreewheelConfiguration(
    val server: String,
    val mediator: String?,
    val networkId: String,
    val profile: String,
    val deviceType: String,
    val flags: String?
)
