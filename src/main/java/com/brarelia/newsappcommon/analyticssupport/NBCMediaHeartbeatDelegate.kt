/*
 * Reports NBCVideoPlayer playback position to the MediaHeartbeat tracker in seconds, converted
 * from milliseconds, so 2500 ms becomes 2.5; no QoS object is ever supplied.
 */
package com.brarelia.newsappcommon.analyticssupport

import com.adobe.primetime.va.simple.MediaHeartbeat
import com.brarelia.newsappcommon.media.NBCVideoPlayer

/**
 * Heartbeat delegate for NBCVideoPlayer where [NBCVideoPlayer.getProgress] is provided in ms
 */
class NBCMediaHeartbeatDelegate(val player: NBCVideoPlayer) : MediaHeartbeat.MediaHeartbeatDelegate {


    override fun getCurrentPlaybackTime(): Double? {
        return playbackTimeSeconds()
    }

    fun playbackTimeSeconds() = player.getProgress() / 1000.0

    override fun getQoSObject(): Nothing? {
        return null
    }

}
