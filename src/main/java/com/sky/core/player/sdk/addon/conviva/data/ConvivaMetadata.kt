/*
 * Describes the values ConvivaAddon reads for reporting: numeric metrics, map payloads sent as
 * metadata or event bodies, the playback type, and two error records. trackMetadata is the only
 * member with a default, an empty map, so implementations must supply every other member.
 * PlayerErrorMetadata holds a message, mute and fatal flags, extra metadata and optional
 * diagnostics, and AddonErrorMetadata pairs a message with ads-failover metadata.
 */
package com.sky.core.player.sdk.addon.conviva.data

import com.sky.core.player.addon.common.playout.CommonPlaybackType

internal interface ConvivaMetadata {
    val trackMetadata: Map<String, Any?>
        get() = emptyMap()

    val droppedFrames: Int
    val currentBitrateKbps: Int
    val renderedFrameRateFps: Int
    val adaptiveTrackSelectionMetadata: Map<String, Any?>
    val externalDisplayEventMetadata: Pair<String, Any?>
    val durationChangedMetadata: Map<String, Any?>
    val deviceHealthMetadata: Map<String, Any?>
    val adMetadata: Map<String, Any?>
    val playerErrorMetadata: PlayerErrorMetadata
    val addonErrorMetadata: AddonErrorMetadata
    val playHeadTime: Long
    val contentMetadata: Map<String, Any?>
    val playbackType: CommonPlaybackType
    val playbackMetrics: Map<String, Any?>
    val playerInfo: Map<String, Any?>

    data class PlayerErrorMetadata(
        val errorMsg: String,
        val isMuted: Boolean,
        val isFatal: Boolean,
        val errorMetadata: Map<String, Any?>,
        val diagnostics: Diagnostics?,
    ) {
        data class Diagnostics(
            val isTransient: Boolean,
            val isRecoverable: Boolean,
            val info: String,
        )
    }

    data class AddonErrorMetadata(
        val errorMsg: String,
        val adsFailoverMetadata: Map<String, Any?>,
    )
}
