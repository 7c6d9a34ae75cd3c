package com.sky.core.player.sdk.debug

import com.sky.core.player.sdk.common.PlayerState

/**
 * Every callback has an empty default body, so a listener overrides only the events it needs.
 */
interface VideoDebugEventListener {

    /**
     * Interface definition for a callback to be notified of the state of the player.
     *
     * @param state The current state of the player
     */
    fun onPlayerStateChanged(state: PlayerState) {}

    /**
     * Called when the playback speed changes.
     *
     * @param speed The playback rate
     */
    fun onPlaybackSpeedChanged(speed: Float) {}

    /**
     * Called when the video size changes.
     *
     * @param aspectRatio The aspect ratio
     * @param width the video width
     * @param height the video height
     */
    fun onVideoSizeChanged(
        width: Int,
        height: Int,
        aspectRatio: Float,
    ) {}

    /**
     * Called when the video duration changes.
     *
     * @param duration the video duration in milliseconds
     */
    fun onVideoDurationChanged(duration: Long) {}

    /**
     * Called when the buffer health changes.
     *
     * @param bufferedDurationMs The current buffered duration.
     * @param minBufferInMs The minimum buffered duration.
     * @param maxBufferInMs The maximum buffered duration.
     */
    fun onBufferHealthChanged(
        bufferedDurationMs: Long,
        minBufferInMs: Long,
        maxBufferInMs: Long,
    ) {}

    /**
     *  Listener callback that informs about realtime difference between latest timeline offset and current position
     *  @param liveOffsetMs realtime difference
     */
    fun onLiveEdgeDeltaChanged(liveOffsetMs: Long) {}

    /**
     * Called when the estimated bandwidth changes.
     *
     * @param bandwidthBps Estimated bandwidth in bits per second
     */
    fun onEstimatedBandwidthChanged(bandwidthBps: Long) {
        // No Op
    }

    /**
     * Returns how many frames are being dropped
     *
     * @param frames the number of dropped video frames as a count
     */
    fun onVideoFramesDroppedChanged(frames: Int) {}

    /**
     * Returns how many video frames are being rendered per second
     * @param fps the number of video frames per second
     */
    fun onVideoFramesPerSecondChanged(fps: Float) {}

    /**
     * Returns what is the current surface size for rendering video
     *
     * @param width the surface width
     * @param height the surface height
     */
    fun onSurfaceSizeChanged(width: Int, height: Int) {}

    /**
     * Returns the buffer allocation stats
     *
     * @param totalBytesAllocated Total bytes allocated
     * @param totalBytesReserved Total bytes reserved
     * @param cacheSizeInBytes Cache size in bytes
     * @param totalBytesInMemory Total bytes held in memory
     * @param totalBytesInCache Total bytes held in the cache
     */
    fun onAllocationChanged(
        totalBytesAllocated: Int,
        totalBytesReserved: Int,
        cacheSizeInBytes: Int,
        totalBytesInMemory: Int,
        totalBytesInCache: Int,
    ) {}

    /**
     * Returns when a memory limiter has been activated or deactivated and what is the definition of it.
     *
     * @param active true if the limiter has been enforced, false if it has been released.
     * @param availableMemory the available memory
     * @param maxBufferMs the maximum buffer duration in milliseconds
     */
    fun onMemoryLimiterChanged(active: Boolean, availableMemory: Long, maxBufferMs: Long) {}

    /**
     * Returns the bit rate for a track that is selected
     *
     * @param bitrate the bit rate of the selected track
     * @param type the type of the track, eg, video and audio
     */
    fun onTrackBitrateChanged(bitrate: Int, @TrackType type: Int) {}

    /**
     * With source retention the annotation is gone after compilation and does not limit which Int
     * values callers can pass at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class TrackType

    companion object

    /**
     * Invoked once the track selection has changed. Provides a map with extended metadata
     * so that you could access extra metadata.
     *
     * @param type the track type
     * @param id the track identifier
     * @param codec the codec string
     * @param secure if the track is encrypted
     * @param properties a map with [String] keys and [Any?] values
     */
    fun onTrackSelectionChanged(
        @TrackType type: Int,
        id: String?,
        codec: String?,
        secure: Boolean,
        properties: Map<String, Any?>,
    ) {}

    /**
     * Returns when the maximum allowed video resolution has changed
     *
     * @param widthPx the max video width allowed
     * @param heightPx the max video height allowed
     */
    fun onMaxVideoResolutionCapChanged(widthPx: Int?, heightPx: Int) {}

    /**
     * Returns when the minimum allowed video resolution has changed
     *
     * @param widthPx the min video width allowed
     * @param heightPx the min video height allowed
     */
    fun onMinVideoResolutionCapChanged(widthPx: Int?, heightPx: Int) {}

    /**
     * Returns when the maximum allowed video bitrate has changed
     *
     * @param availableBitrateBps the available video bitrate
     * @param bitrateBps the max video bitrate allowed
     */
    fun onMaxVideoBitrateCapChanged(availableBitrateBps: Int?, bitrateBps: Int?) {}

    /**
     * Returns when the minimum allowed video bitrate has changed
     *
     * @param bitrateBps the min video bitrate allowed
     */
    fun onMinVideoBitrateCapChanged(bitrateBps: Int?) {}
}
