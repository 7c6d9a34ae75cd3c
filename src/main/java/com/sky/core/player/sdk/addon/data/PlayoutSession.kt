package com.sky.core.player.sdk.addon.data

import java.util.Date

/**
 * PlayoutSession represents a media playback session, holding the addons
 * taking part in playback and any errors raised while initialising them.
 *
 * @property started The timestamp when this playout request was initiated
 * @property addons Add on session representing the active state and source of playback for this request
 */
internal data class PlayoutSession(
    val addons: ArrayList<Any> = arrayListOf(),
    val initialisationError: ArrayList<Any> = arrayListOf(),
    private val started: Date = Date(),
)
