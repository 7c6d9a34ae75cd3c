/*
 * Reports NBCMediaPlayer playback position to the MediaHeartbeat tracker in seconds, converted
 * from milliseconds, so 2500 ms becomes 2.5; no QoS object is ever supplied.
 */
package com.brarelia.newsappcommon.analyticssupport

import com.adobe.primetime.va.simple.MediaHeartbeat
import com.brarelia.newsappcommon.media.NBCMediaPlayer

/**
 * Heartbeat delegate for NBCMediaPlayer where [NBCMediaPlayer.progress] is provided in ms
 */
class NBCMediaHeartbeatDelegate(val player: NBCMediaPlayer) : MediaHeartbeat.MediaHeartbeatDelegate {


    override fun getCurrentPlaybackTime(): Double? {
        return playbackTimeSeconds()
    }

    fun playbackTimeSeconds() = player.progress / 1000.0

    override fun getQoSObject(): Nothing? {
        return null
    }

}
