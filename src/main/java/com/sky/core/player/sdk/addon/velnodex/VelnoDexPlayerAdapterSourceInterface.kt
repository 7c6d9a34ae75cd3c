/*
 * Contract for receiving player state and position callbacks, plus segment or program timed
 * metadata, with positions given as Int.
 */
package com.sky.core.player.sdk.addon.velnodex

interface VelnoDexPlayerAdapterSourceInterface {
    fun setVelnoDexSession(session: VelnoDexSessionInterface)
    fun stop(position: Int)
    fun updateCurrentTime(currentTime: Int)
    fun buffering(position: Int)
    fun play(position: Int)
    fun pause(position: Int)
    fun notifyTimedMetaData(mediaId: String?, sequence: String?, type: String?, duration: String?, programId: String?)
}
