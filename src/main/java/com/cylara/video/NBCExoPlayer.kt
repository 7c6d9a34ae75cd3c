package com.cylara.video

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.ExoPlayer

/**
 * The app's ExoPlayer: the wrapped player plus one NBCExoPlayerListener, the current media item
 * (video with optional side-loaded SRT captions, or audio), a saved position to prepare again
 * from, and a captions switch.
 */
class NBCExoPlayer(private val player: ExoPlayer) : ExoPlayer by player {

    val playerListener = NBCExoPlayerListener().also { player.addListener(it) }

    private var mediaItem: MediaItem? = null
    private var savedPosition = 0L
    private var cuesListener: Player.Listener? = null

    fun configureVideoItem(url: String, srtUrl: String?) {
        val builder = MediaItem.Builder().setUri(url)
        if (!srtUrl.isNullOrEmpty()) {
            builder.setSubtitleConfigurations(
                listOf(
                    MediaItem.SubtitleConfiguration.Builder(Uri.parse(srtUrl))
                        .setMimeType(MimeTypes.APPLICATION_SUBRIP)
                        .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                        .build()
                )
            )
        }
        configure(builder.build())
    }

    fun configureAudioItem(url: String) = configure(MediaItem.fromUri(url))

    private fun configure(item: MediaItem) {
        mediaItem = item
        savedPosition = 0L
        player.setMediaItem(item)
        player.prepare()
    }

    fun hasMediaItem(): Boolean = player.mediaItemCount > 0

    fun savePlaybackPosition() {
        savedPosition = player.currentPosition
    }

    /** Sets the current item again from the saved position and prepares the player. */
    fun initializeAndPrepare() {
        val item = mediaItem ?: return
        player.setMediaItem(item, savedPosition)
        player.prepare()
    }

    /**
     * Turns text tracks on or off; while on, each cue group goes to onCues. Returns whether the
     * current media has a text track.
     */
    fun setCaptionsEnabled(enabled: Boolean, onCues: ((CueGroup) -> Unit)? = null): Boolean {
        cuesListener?.let { player.removeListener(it) }
        cuesListener = null
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !enabled)
            .build()
        if (enabled && onCues != null) {
            cuesListener = object : Player.Listener {
                override fun onCues(cueGroup: CueGroup) = onCues(cueGroup)
            }.also { player.addListener(it) }
        }
        return player.currentTracks.containsType(C.TRACK_TYPE_TEXT)
    }
}
