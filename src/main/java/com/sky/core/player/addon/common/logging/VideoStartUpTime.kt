package com.sky.core.player.addon.common.logging

/**
 * The data given when a video has finished startup.
 */
public data class VideoStartUpTime(

    /**
     * Tag of the measured group.
     */
    val group: String,
    /**
     * Measured startup duration.
     */
    val duration: Long,
)
