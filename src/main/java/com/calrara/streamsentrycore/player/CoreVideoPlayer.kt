/*
 * Wraps one ExoPlayer in the SSPlayer calls. init builds the player and listens to it,
 * createPlayer adds a full-size SurfaceView to the host container, startSession sets the media
 * item and starts it, and release drops the player. Before init or after release, the player calls
 * do nothing and the state getters report false. Listener callbacks turn ExoPlayer states into
 * StreamSentryShared status events and send errors to SSErrorManager; the privacy choices, DVR
 * mode and obstruction views are only stored.
 */
package com.calrara.streamsentrycore.player

import android.content.Context
import android.view.SurfaceView
import android.view.ViewGroup
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.calrara.streamsentrycore.config.AppDataProtection
import com.calrara.streamsentrycore.config.StreamSentryConfiguration
import com.calrara.streamsentrycore.error.SSErrorManager
import com.calrara.streamsentrycore.model.ExternalMetadataObject
import com.calrara.streamsentrycore.model.MVPD
import com.calrara.streamsentrycore.shared.StreamSentryShared
import com.calrara.streamsentrycore.util.DRMUtil
import com.calrara.streamsentrycore.util.VPIP
import com.sky.core.player.addon.common.ads.FriendlyObstructionView
import com.sky.core.player.sdk.common.DVRWindowMode

/**
 * SSPlayer on media3 ExoPlayer. The stream is the media URL of the metadata on videoProvider;
 * Widevine is used when the host has set a DRM key. Player state goes out as SDK events.
 */
class CoreVideoPlayer(private val context: Context, private val configuration: StreamSentryConfiguration, private val videoProvider: VPIP) : SSPlayer, Player.Listener {
    private var exoPlayer: ExoPlayer? = null
    private var eventID: StreamSentryShared.videoType? = null
    private var resumeFromMs: Long? = null
    private var mvpd: MVPD? = null
    var appDataProtection: AppDataProtection? = null
        private set
    var dvrWindowMode = DVRWindowMode.DEFAULT
        private set
    var friendlyObstructionViews: MutableList<FriendlyObstructionView> = mutableListOf()
        private set

    override val isPlaying get() = exoPlayer?.isPlaying ?: false
    /**
     * Paused means prepared but not set to play. An idle or absent player is not paused, so after
     * stop(), which returns to idle, it reads as neither playing nor paused.
     */
    override val isPaused get() = exoPlayer?.let { it.playbackState != Player.STATE_IDLE && !it.playWhenReady } ?: false
    override val isClosedCaptioningEnabled get() = exoPlayer?.let { !it.trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT) } ?: false

    override fun init(context: Context, eventID: StreamSentryShared.videoType, externalAdvertiseID: String?, resumeFromMs: Long?, mvpd: MVPD?) {
        this.eventID = eventID
        this.resumeFromMs = resumeFromMs
        this.mvpd = mvpd
        exoPlayer = ExoPlayer.Builder(context).build().also { it.addListener(this) }
    }

    override fun createPlayer(context: Context?, container: ViewGroup) {
        val surface = SurfaceView(context ?: this.context)
        container.addView(surface, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        exoPlayer?.setVideoSurfaceView(surface)
    }

    override fun startSession(metadata: ExternalMetadataObject, appDataProtection: AppDataProtection?, customMvpdHash: String?) {
        this.appDataProtection = appDataProtection
        // Metadata already set on videoProvider takes precedence over the argument, and only its
        // playback part is used here.
        val playback = (videoProvider.externalMetadataObject ?: metadata).playbackMetadata
        val item = MediaItem.Builder().setUri(playback.mediaUrl)
        if (DRMUtil.drmKey.isNotEmpty()) {
            item.setDrmConfiguration(MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID).setLicenseUri(DRMUtil.constructLicenseAcquisitionUrl()).build())
        }
        exoPlayer?.run {
            volume = if (playback.mutedAutoPlay) 0f else 1f
            // The start position is resumeFromMs from init; C.TIME_UNSET starts at the item's
            // default position.
            setMediaItem(item.build(), resumeFromMs ?: C.TIME_UNSET)
            prepare()
            // Playback begins as soon as enough is buffered, which onIsPlayingChanged then reports
            // as Playing.
            playWhenReady = true
        }
    }

    override fun restoreSession(resumeFromMs: Long?, appDataProtection: AppDataProtection?, customMvpdHash: String?) {
        this.appDataProtection = appDataProtection
        exoPlayer?.run {
            // A null resume point keeps the current position, and prepare() after stop() reloads
            // the media item the player still holds.
            resumeFromMs?.let { seekTo(it) }
            prepare()
            play()
        }
    }

    override fun updateAppDataProtection(appDataProtection: AppDataProtection?, customMvpdHash: String?) {
        this.appDataProtection = appDataProtection
    }

    override fun setDVRWindowMode(dvrWindowMode: DVRWindowMode) { this.dvrWindowMode = dvrWindowMode }
    override fun setFriendlyObstructionViews(views: MutableList<FriendlyObstructionView>) { friendlyObstructionViews = views }
    override fun addFriendlyObstructionView(view: FriendlyObstructionView) { friendlyObstructionViews.add(view) }
    override fun removeFriendlyObstructionView(view: FriendlyObstructionView) { friendlyObstructionViews.remove(view) }

    override fun play() { exoPlayer?.play() }
    override fun pause() { exoPlayer?.pause() }
    override fun resume(fromBackground: Boolean) { exoPlayer?.play() }
    override fun stop() { exoPlayer?.stop() }
    /**
     * The player is set to null so later calls do nothing; init must run again before the next
     * session.
     */
    override fun release() { exoPlayer?.release(); exoPlayer = null }
    override fun seekToLive() { exoPlayer?.seekToDefaultPosition() }
    override fun mute() { exoPlayer?.volume = 0f }
    override fun unMute() { exoPlayer?.volume = 1f }

    override fun setClosedCaptioningEnabled(enabled: Boolean) {
        // Captions are switched by disabling or enabling the whole text track type, leaving the
        // choice of track to the default selection.
        exoPlayer?.let { it.trackSelectionParameters = it.trackSelectionParameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !enabled).build() }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> send(StreamSentryShared.SSPlaybackStatus.SSPlaybackStatusLoading)
            Player.STATE_READY -> send(StreamSentryShared.SSPlaybackStatus.SSPlaybackStatusReady)
            Player.STATE_ENDED -> {
                send(StreamSentryShared.SSPlaybackStatus.SSPlaybackStatusStopped)
                // At the end a Stopped status is sent first, then the reached-the-end event, with
                // an empty Any as its payload.
                StreamSentryShared.sendEvent(StreamSentryShared.SSPlaybackProgressObserverEvent(StreamSentryShared.SSPlaybackProgressObserver.SSPlaybackProgressObserverReachedTheEnd, Any()))
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Not playing is reported as Paused only when the player is prepared and not set to play.
        // Stalls while buffering or at the end send nothing here, because onPlaybackStateChanged
        // reports those.
        if (isPlaying) send(StreamSentryShared.SSPlaybackStatus.SSPlaybackStatusPlaying)
        else if (isPaused) send(StreamSentryShared.SSPlaybackStatus.SSPlaybackStatusPaused)
    }

    override fun onPlayerError(error: PlaybackException) {
        SSErrorManager.sendErrorPlayback(error.stackTraceToString(), error.message, error.errorCodeName, true)
    }

    /**
     * The URL is read from videoProvider at send time, so it is empty when no metadata is set
     * there, even if startSession was given metadata as its argument.
     */
    private fun send(status: StreamSentryShared.SSPlaybackStatus) =
        StreamSentryShared.sendEvent(StreamSentryShared.SSPlaybackStatusEvent(status, videoProvider.externalMetadataObject?.playbackMetadata?.mediaUrl ?: ""))
}
