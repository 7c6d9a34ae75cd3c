package com.sky.core.player.addon.common

/**
 * A class representing either "No Cap" or a specified cap on video quality.
 *
 * The cap is defined by a combined bitrate limit for video and audio.
 */
public sealed class VideoQualityCap(
    open val reason: CapReason
) {
    /**
     * A null bitrate is allowed, so consumers must handle the cap carrying no limit value.
     */
    public data class CombinedVideoAndAudioCap(
        val bitrate: Int?,
        override val reason: CapReason
    ): VideoQualityCap(reason)

    /**
     * Not a data class, so two NoCap instances with the same reason are not equal.
     */
    public class NoCap(
        override val reason: CapReason
    ): VideoQualityCap(reason)

}
