package com.sky.core.player.sdk.addon.velnodex

/**
 * Arguments holding a Velnodex session and the listener to attach to it.
 */
internal data class VelnoDexListenerArgs(

    val session: VelnoDexSessionInterface,
    val sessionListener: VelnoDexSessionListener,
)
