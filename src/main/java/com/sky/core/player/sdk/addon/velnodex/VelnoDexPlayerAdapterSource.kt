/*
 * Turns playback callbacks into PlayerState events on one injected event source, and segment
 * metadata into TimedMetadata events on a second one. A buffering flag set by buffering() decides
 * whether the next play() reports the end of buffering or plain playing; stop() and play() clear
 * it. Both sources are resolved lazily from the DI container by tag and exposed read-only at the
 * end of the class.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.velnodex.hls.TimedMetadata
import com.velnodex.hls.player.PlaybackState
import com.velnodex.hls.player.PlayerState
import com.velnodex.util.event.EventSourceImpl
import org.kodein.di.DI
import org.kodein.di.instance

class VelnoDexPlayerAdapterSource(kodein: DI) : VelnoDexPlayerAdapterSourceInterface {

    private var isBuffering: Boolean = false
    private val stateSource: EventSourceImpl by kodein.instance(tag = "PLAYER_STATE")
    private val metaDataSource: EventSourceImpl by kodein.instance(tag = "TIMED_METADATA")

    override fun setVelnoDexSession(session: VelnoDexSessionInterface) {
        // No-op
    }

    override fun stop(position: Int) {
        isBuffering = false
        stateSource.notify(PlayerState(PlaybackState.STOPPED, position, false))
    }

    override fun updateCurrentTime(currentTime: Int) {
        stateSource.notify(PlayerState(PlaybackState.PLAYHEAD_UPDATE, currentTime, false))
    }

    override fun buffering(position: Int) {
        isBuffering = true
        stateSource.notify(PlayerState(PlaybackState.BUFFERING_START, position, false))
    }

    override fun play(position: Int) {
        // After buffering(), the first play() reports BUFFERING_END instead of PLAYING; later
        // plays report PLAYING until buffering() is called again.
        if (isBuffering) {
            stateSource.notify(PlayerState(PlaybackState.BUFFERING_END, position, false))
        } else {
            stateSource.notify(PlayerState(PlaybackState.PLAYING, position, false))
        }
        isBuffering = false
    }

    override fun pause(position: Int) {
        // Pause leaves the buffering flag as it is, so buffering, then pause, then play still
        // reports BUFFERING_END.
        stateSource.notify(PlayerState(PlaybackState.PAUSED, position, false))
    }

    override fun notifyTimedMetaData(mediaId: String?, sequence: String?, type: String?, duration: String?, programId: String?) {
        val metaData = listOf(mediaId, sequence, type, duration)
        var timedMetaData: TimedMetadata? = null
        // Segment metadata needs all four fields non-null, and then programId is ignored; with any
        // field null a non-null programId is used, and with neither nothing is emitted.
        if (!metaData.contains(null)) {
            timedMetaData = TimedMetadata.createFromMetadata(mediaId, sequence, type, duration)
        } else if (programId != null) {
            // Incomplete segment metadata: fall back to the program id
            timedMetaData = TimedMetadata.createFromMetadata(programId, 0f)
        }

        timedMetaData?.let {
            metaDataSource.notify(it)
        }
    }

    val playerMetaDataSource get() = metaDataSource
    val playerStateSource get() = stateSource
}
