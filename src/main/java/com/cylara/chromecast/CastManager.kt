package com.cylara.chromecast

import android.content.Context
import android.net.Uri
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.app.MediaRouteChooserDialogFragment
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.NBCAudioInfo
import com.cylara.model.structures.VideoInfo
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.images.WebImage

/**
 * Plays videos and audio streams on a cast device through the Cast framework, and tells its
 * listeners about connection, status and metadata changes. Nothing is cast until
 * [initCastContext] has found Play Services.
 */
class CastManager {

    interface Listener {
        fun onConnected() {}
        fun onDisconnected() {}
        fun onMediaStatusChange(status: MediaStatus) {}
        fun onMetadataChange(videoId: String?, playlistId: String?, hostId: String?) {}
    }

    private var castContext: CastContext? = null
    private var castSession: CastSession? = null
    private val listeners = ArrayList<Listener>()
    private var captionsEnabled = false

    val isCastSupported: Boolean
        get() = castContext != null

    val isConnected: Boolean
        get() = castSession?.isConnected == true

    /**
     * True from [launchAudioOnRemote] until the next video launch or [stopPlayback].
     */
    var isPlayingAudioStream = false
        private set

    private val remoteMediaClient: RemoteMediaClient?
        get() = castSession?.remoteMediaClient

    val chooserDialogFragment: MediaRouteChooserDialogFragment
        get() = MediaRouteChooserDialogFragment().apply {
            castContext?.mergedSelector?.let { routeSelector = it }
        }

    private val remoteCallback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() {
            val status = remoteMediaClient?.mediaStatus ?: return
            listeners.toList().forEach { it.onMediaStatusChange(status) }
        }

        override fun onMetadataUpdated() {
            val metadata = remoteMediaClient?.mediaInfo?.metadata ?: return
            listeners.toList().forEach {
                it.onMetadataChange(
                    metadata.getString(MEDIA_METADATA_KEY_VIDEO_ID),
                    metadata.getString(MEDIA_METADATA_KEY_PLAYLIST_ID),
                    metadata.getString(MEDIA_METADATA_KEY_HOST_ID)
                )
            }
        }
    }

    private val sessionListener = object : SessionManagerListener<CastSession> {
        override fun onSessionStarted(session: CastSession, sessionId: String) = onSessionConnected(session)
        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) = onSessionConnected(session)
        override fun onSessionEnded(session: CastSession, error: Int) = onSessionDisconnected()
        override fun onSessionStartFailed(session: CastSession, error: Int) = onSessionDisconnected()
        override fun onSessionResumeFailed(session: CastSession, error: Int) = onSessionDisconnected()
        override fun onSessionSuspended(session: CastSession, reason: Int) {}
        override fun onSessionStarting(session: CastSession) {}
        override fun onSessionEnding(session: CastSession) {}
        override fun onSessionResuming(session: CastSession, sessionId: String) {}
    }

    /**
     * Runs once; later calls keep the first context. Without Play Services cast stays unsupported.
     */
    fun initCastContext(context: Context) {
        if (castContext != null) return
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) return
        try {
            val sharedContext = CastContext.getSharedInstance(context)
            castContext = sharedContext
            sharedContext.sessionManager.addSessionManagerListener(sessionListener, CastSession::class.java)
            sharedContext.sessionManager.currentCastSession?.let { onSessionConnected(it) }
        } catch (e: Exception) {
            NBCLog.w(TAG, "Cast context not available", e)
        }
    }

    fun associateWithButton(castButton: MediaRouteButton) {
        if (isCastSupported) CastButtonFactory.setUpMediaRouteButton(castButton.context.applicationContext, castButton)
    }

    fun addListener(listener: Listener): Boolean = listeners.add(listener)

    fun removeListener(listener: Listener): Boolean = listeners.remove(listener)

    /**
     * Loads the queue on the remote, starting at [currentIndex] from [newStartTime] milliseconds.
     */
    fun launchVideoOnRemote(
        mainQueue: List<VideoInfo.ShortForm>,
        playlistId: String?,
        hostId: String?,
        currentIndex: Int,
        newStartTime: Long
    ) {
        val client = remoteMediaClient ?: return
        val items = mainQueue.map { video ->
            val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
                putString(MediaMetadata.KEY_TITLE, video.title ?: "")
                putString(MEDIA_METADATA_KEY_VIDEO_ID, video.id)
                playlistId?.let { putString(MEDIA_METADATA_KEY_PLAYLIST_ID, it) }
                hostId?.let { putString(MEDIA_METADATA_KEY_HOST_ID, it) }
                video.thumbnail?.let { addImage(WebImage(Uri.parse(it))) }
            }
            val tracks = video.vttUrl?.let {
                listOf(MediaTrack.Builder(ENGLISH_TRACK_ID, MediaTrack.TYPE_TEXT)
                    .setContentId(it)
                    .setContentType("text/vtt")
                    .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                    .setLanguage("en-US")
                    .build())
            }
            val mediaInfo = MediaInfo.Builder(video.contentSrc ?: "")
                .setStreamType(if (video.isLive) MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("application/x-mpegURL")
                .setMetadata(metadata)
                .setMediaTracks(tracks)
                .build()
            MediaQueueItem.Builder(mediaInfo).apply {
                if (tracks != null && captionsEnabled) setActiveTrackIds(longArrayOf(ENGLISH_TRACK_ID))
            }.build()
        }
        if (items.isEmpty()) return
        isPlayingAudioStream = false
        client.queueLoad(items.toTypedArray(), currentIndex.coerceIn(0, items.size - 1), MediaStatus.REPEAT_MODE_REPEAT_OFF, newStartTime, null)
    }

    fun launchAudioOnRemote(audioInfo: NBCAudioInfo, imageUrl: String?) {
        val client = remoteMediaClient ?: return
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK).apply {
            putString(MediaMetadata.KEY_TITLE, audioInfo.program ?: audioInfo.station ?: "")
            audioInfo.station?.let { putString(MediaMetadata.KEY_ARTIST, it) }
            imageUrl?.let { addImage(WebImage(Uri.parse(it))) }
        }
        val mediaInfo = MediaInfo.Builder(audioInfo.streamUrl ?: "")
            .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
            .setContentType("audio/mpeg")
            .setMetadata(metadata)
            .build()
        isPlayingAudioStream = true
        client.load(mediaInfo)
    }

    fun stopPlayback() {
        isPlayingAudioStream = false
        remoteMediaClient?.stop()
    }

    /**
     * Kept for later launches too; the current remote item shows or hides its English text track.
     */
    fun setCaptionsEnabled(enabled: Boolean) {
        captionsEnabled = enabled
        val client = remoteMediaClient ?: return
        val hasTrack = client.mediaInfo?.mediaTracks?.any { it.id == ENGLISH_TRACK_ID } == true
        if (hasTrack) client.setActiveMediaTracks(if (enabled) longArrayOf(ENGLISH_TRACK_ID) else longArrayOf())
    }

    private fun onSessionConnected(session: CastSession) {
        castSession = session
        session.remoteMediaClient?.registerCallback(remoteCallback)
        listeners.toList().forEach { it.onConnected() }
    }

    private fun onSessionDisconnected() {
        castSession?.remoteMediaClient?.unregisterCallback(remoteCallback)
        castSession = null
        isPlayingAudioStream = false
        listeners.toList().forEach { it.onDisconnected() }
    }

    private companion object {
        const val TAG = "CAST"
        const val MEDIA_METADATA_KEY_PLAYLIST_ID = "PLAYLISTID"
        const val MEDIA_METADATA_KEY_VIDEO_ID = "VIDEOID"
        const val MEDIA_METADATA_KEY_HOST_ID = "HOSTID"
        const val ENGLISH_TRACK_ID = 1L
    }
}
