/*
 * Runs a Cast session from route selection through media playback and reports its state to
 * registered listeners. When a route is selected, either by the MediaRouter callback or from a
 * route id saved by an earlier run, the device it names causes a GoogleApiClient to be built. Once
 * that client connects, the receiver app is launched, its session id is saved, and a fresh
 * RemoteMediaPlayer is wired up and asked for status before listeners hear onConnected.
 * launchVideoOnRemote resolves redirects, picks HLS or an MP4 variant, then loads, seeks and
 * applies captions. Failures, route unselection and receiver disconnects all end in teardown.
 */
package com.brarelia.newsappui.chromecast

import android.app.Application
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.MediaRouteButton
import android.support.v7.media.MediaRouteSelector
import android.support.v7.media.MediaRouter
import android.text.TextUtils
import com.devbrackets.android.exomedia.util.MediaUtil
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.LaunchOptions
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.RemoteMediaPlayer
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.images.WebImage
import com.brarelia.newsappcommon.analyticssupport.EventTracker
import com.brarelia.newsappcommon.image.AIMSDataModel
import com.brarelia.newsappcommon.instrumentation.CrashManager
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.neomodel.model.NewsItem
import com.brarelia.newsappcommon.rx.LogAndReturnNull
import com.brarelia.newsappcommon.utils.IApplicationVals
import com.brarelia.newsappcommon.utils.NetworkUtils
import com.brarelia.newsappcommon.video.getHighResVideoNewsItem
import com.brarelia.newsappcommon.video.isHlsStream
import com.brarelia.newsappcommon.video.captions.VIDEO_CAPTIONS_PREF
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.component.getAppConfig
import com.brarelia.newsappui.injection.D
import java.io.IOException
import rx.android.schedulers.AndroidSchedulers

/**
 * Common values used by the app's ChromeCast integration.
 */

/**
 * Key for the ChromeCast session id
 */
const val CAST_SESSION_ID = "castSessionId"

/**
 * Key for the ChromeCast route id
 */
const val CAST_ROUTE_ID = "castRouteId"

/**
 * Media metadata key for the playlist id
 */
const val MEDIA_METADATA_KEY_PLAYLIST_ID = "PLAYLISTID"

/**
 * Media metadata key for the video id
 */
const val MEDIA_METADATA_KEY_VIDEO_ID = "VIDEOID"

/**
 * Track id of the english track
 */
const val ENGLISH_TRACK_ID = 1

/**
 * A single instance owns all session state in mutable fields, so callers must pair onStart with
 * onStop to add and remove the router callback.
 */
class NeoCastManager {
    private val appVals: IApplicationVals = D.I().appVals
    val application: Application = D.I().application
    val crashManager: CrashManager = D.I().crashManager
    val prefs: SharedPreferences = D.I().sharedPreferences
    val eventTracker: EventTracker = D.I().eventTracker

    private val mediaRouter: MediaRouter by lazy {
        MediaRouter.getInstance(application)
    }
    /**
     * Only routes whose devices support the receiver app id from the app config pass this
     * selector. Being lazy, the config is read on first use rather than at construction.
     */
    private val mediaRouteSelector: MediaRouteSelector by lazy {
        val castCategory = CastMediaControlIntent.categoryForCast(getAppConfig().config.castApplicationId)
        MediaRouteSelector.Builder().addControlCategory(castCategory).build()
    }

    private var selectedDevice: CastDevice? = null
    private var routeId: String? = null
    private var sessionId: String? = null
    /**
     * This value is read once at construction. After teardown the saved value is an empty string,
     * which is still non-null, so reconnectIfPossible depends on its own emptiness checks.
     */
    private var pendingRouteReconnect = prefs.getString(CAST_ROUTE_ID, null)

    private var _apiClient: GoogleApiClient? = null
    /**
     * The client is built on demand, and only while a device is selected; otherwise this returns
     * null. It stays cached until setSelectedDevice drops it, so even reading isConnected can
     * create a client.
     */
    private val apiClient: GoogleApiClient?
        get() {
            if (_apiClient == null && selectedDevice != null) {
                val apiOptionsBuilder = Cast.CastOptions.Builder(selectedDevice, castListener)
                _apiClient = GoogleApiClient.Builder(application).addApi(Cast.API, apiOptionsBuilder.build())
                        .addConnectionCallbacks(connectionCallbacks)
                        .addOnConnectionFailedListener(connectionFailedListener).build()
            }
            return _apiClient
        }

    /**
     * This player is replaced on every connectToRemote, so listeners and the message namespace
     * always belong to the current session.
     */
    private var remoteMediaPlayer = RemoteMediaPlayer()
    /**
     * A value of -1 means no seek is pending; 0 or above is the target of the latest seekVideo
     * call.
     */
    private var pendingSeekPosition = -1
    var currentItem: NewsItem? = null
        private set
    var currentPlaylistId: String? = null
        private set
    /**
     * This is true only after a load succeeds or the same video is found already on the receiver.
     * It gates videoDuration, videoProgress and isPlaying, which return 0 or false until then.
     */
    private var loaded = false

    /**
     * Any change of device disconnects and discards the old client, so the next apiClient read
     * builds one for the new device. Passing null leaves apiClient null.
     */
    private fun setSelectedDevice(value: CastDevice?) {
        selectedDevice = value
        _apiClient?.disconnect()
        _apiClient = null
    }

    /**
     * Reconnecting is tried before discovery starts. If the saved route is not known yet,
     * onRouteAdded retries as routes appear.
     */
    fun onStart() {
        reconnectIfPossible()
        mediaRouter.addCallback(mediaRouteSelector, mediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY)
    }

    fun onStop() {
        mediaRouter.removeCallback(mediaRouterCallback)
    }

    /**
     * Returns the receiver app id, "null" when no metadata is available, or "notReady" when not
     * connected. Its only use here is logging in onConnected.
     */
    private fun getConnectedApplicationId(): String {
        var appId = if (isConnected) {
            val metdata = Cast.CastApi.getApplicationMetadata(apiClient)
            NBCLog.d("NeoCastManager", "METADATA: $metdata")
            Cast.CastApi.getApplicationMetadata(apiClient)?.applicationId ?: "null"
        } else
            "notReady"

        return appId
    }

    /**
     * Does nothing when no device is selected, because apiClient is null then; any exception from
     * connect is reported as nonfatal.
     */
    private fun connectApiClient() {
        try {
            apiClient?.connect()
        } catch (e: Exception) {
            NBCLog.w("DEBUG", "", e)
            crashManager.reportNonfatal(e, "CastManager:connectApiClient")
        }

    }

    /**
     * Runs only on a connected client. Because launchOptions disables relaunching, a receiver
     * already running the app is joined rather than restarted. On success the session id is saved
     * for later reconnects and the remote player is attached; any other status tears everything
     * down.
     */
    private fun launchApplication() {
        if (isConnected) {
            try {
                NBCLog.d("NeoCastManager", "launchApp")

                Cast.CastApi.launchApplication(apiClient, getAppConfig().config.castApplicationId, launchOptions)
                        .setResultCallback(ResultCallback<Cast.ApplicationConnectionResult> {
                            val status = it.status
                            NBCLog.d("NeoCastManager", "status: $status")
                            if (status.isSuccess) {
                                sessionId = it.sessionId
                                prefs.edit().putString(CAST_SESSION_ID, sessionId).apply()
                                connectToRemote()

                                eventTracker.trackEventCastConnected()
                                val metdata = Cast.CastApi.getApplicationMetadata(apiClient)
                                NBCLog.d("NeoCastManager", "METADATA post launch: $metdata")
                            } else {
                                teardown()
                            }
                        })
            } catch (e: Exception) {
                crashManager.reportNonfatal(e, "NeoCastManager:" + "launchApplication")
            }

        }
    }

    /**
     * This checks the backing field so that it never builds a new client. The listeners are
     * attached before message callbacks are registered, and the connect event waits for the status
     * request to finish, whether or not that request succeeds.
     */
    private fun connectToRemote() {
        if (_apiClient != null) {
            remoteMediaPlayer = RemoteMediaPlayer()
            connectRemoteListeners()

            try {
                Cast.CastApi.setMessageReceivedCallbacks(apiClient, remoteMediaPlayer.namespace, remoteMediaPlayer)
            } catch (e: IOException) {
                NBCLog.w("DEBUG", "", e)
                crashManager.reportNonfatal(e, "NeoCastManager:connectToRemote")
            }

            remoteMediaPlayer.requestStatus(apiClient).setResultCallback(ResultCallback<RemoteMediaPlayer.MediaChannelResult> {
                announceConnectEvent()
            })
        }
    }

    /**
     * Installs both listeners on the current remoteMediaPlayer, so it must run again after every
     * new player is created.
     */
    fun connectRemoteListeners() {
        remoteMediaPlayer.setOnStatusUpdatedListener(object : RemoteMediaPlayer.OnStatusUpdatedListener {
            override fun onStatusUpdated() {
                val status = remoteMediaPlayer.mediaStatus
                if (status != null) {
                    // Any state other than buffering clears the pending seek. After that,
                    // videoProgress reports the receiver's position instead of the seek target.
                    if (status.playerState != MediaStatus.PLAYER_STATE_BUFFERING) {
                        pendingSeekPosition = -1
                    }
                    NBCLog.i("NeoCastManager", "Player state change: ${status.playerState} ${status.idleReason}")
                    announceMediaEvent()
                }
            }
        })

        remoteMediaPlayer.setOnMetadataUpdatedListener(object : RemoteMediaPlayer.OnMetadataUpdatedListener {
            override fun onMetadataUpdated() {
                if (remoteMediaPlayer.mediaInfo != null) {
                    val newPlaylistId = remoteMediaPlayer.mediaInfo.metadata.getString(MEDIA_METADATA_KEY_PLAYLIST_ID)
                    val newVideoId = remoteMediaPlayer.mediaInfo.metadata.getString(MEDIA_METADATA_KEY_VIDEO_ID)

                    // Listeners are told when either the playlist id or the video id differs
                    // from what this manager last launched.
                    if (newPlaylistId != currentPlaylistId || newVideoId != currentItem?.id)
                        announceMetadataEvent(newVideoId, newPlaylistId)
                }
            }
        })
    }

    private fun disconnectRemote() {
        try {
            if (isConnected) {
                Cast.CastApi.removeMessageReceivedCallbacks(apiClient, remoteMediaPlayer.namespace)
            }

        } catch (e: IOException) {
            NBCLog.w("DEBUG", "", e)
            crashManager.reportNonfatal(e, "NeoCastManager:disconnectRemote")
        }

    }

    /**
     * Restoring needs both saved ids to be non-empty and the router to already know the saved
     * route. The pending marker is cleared only once a device is read from the route extras, so
     * later onRouteAdded calls keep retrying until then.
     */
    private fun reconnectIfPossible() {
        if (pendingRouteReconnect != null) {
            routeId = prefs.getString(CAST_ROUTE_ID, "")
            sessionId = prefs.getString(CAST_SESSION_ID, "")
            if (!TextUtils.isEmpty(routeId) && !TextUtils.isEmpty(sessionId)) {
                NBCLog.d("NeoCastManager", "Attempting session reconnect $routeId $sessionId")
                val theRoute = mediaRouter.routes.firstOrNull { it.id == routeId }
                if (theRoute != null) {
                    setSelectedDevice(CastDevice.getFromBundle(theRoute.extras))
                    if (selectedDevice != null) {
                        pendingRouteReconnect = null
                        apiClient?.connect()
                    }
                    mediaRouter.selectRoute(theRoute)
                }
            }
        }
    }

    /**
     * Remote cleanup and disconnect tracking happen only while connected, but the rest always
     * runs, so listeners get onDisconnected even when no session was ever up.
     */
    private fun teardown() {
        if (isConnected) {
            disconnectRemote()
            apiClient?.disconnect()
            eventTracker.trackEventCastDisconnected()
        }
        currentItem = null
        // setSelectedDevice(null) disconnects and drops the client, also one that is still
        // connecting.
        setSelectedDevice(null)
        sessionId = null
        routeId = null
        mediaRouter.selectRoute(mediaRouter.defaultRoute)

        // Empty strings are written instead of removing the keys. The emptiness checks in
        // reconnectIfPossible then reject them on the next start.
        prefs.edit()
                .putString(CAST_ROUTE_ID, "")
                .putString(CAST_SESSION_ID, "")
                .apply()

        announceDisconnectEvent()
    }

    private val connectionCallbacks = object : GoogleApiClient.ConnectionCallbacks {
        // A connected client always moves straight on to launching the receiver app.
        override fun onConnected(bundle: Bundle?) {
            val id = getConnectedApplicationId()
            NBCLog.d("NeoCastManager", "UNDELAYED onConnected isConnected: $isConnected Connected app id: $id")
            launchApplication()
        }

        // A suspension is only logged; the session is not torn down.
        override fun onConnectionSuspended(cause: Int) {
            NBCLog.d("NeoCastManager", "NOTE: Connection suspended")

        }
    }

    /**
     * A failed connection tears down the whole session.
     */
    private val connectionFailedListener = GoogleApiClient.OnConnectionFailedListener { teardown() }

    /**
     * The receiver app ending its session also leads to a full teardown.
     */
    private val castListener = object : Cast.Listener() {
        override fun onApplicationDisconnected(statusCode: Int) = teardown()
    }

    private val mediaRouterCallback = object : MediaRouter.Callback() {

        // The device must be set before connectApiClient, so that the client is built for this
        // route. The route id is saved so a later start can reconnect.
        override fun onRouteSelected(router: MediaRouter, info: MediaRouter.RouteInfo) {
            setSelectedDevice(CastDevice.getFromBundle(info.extras))
            routeId = info.id

            prefs.edit().putString(CAST_ROUTE_ID, routeId).apply()

            connectApiClient()
            NBCLog.d("NeoCastManager", "onRouteSelected")
        }

        // Unselecting the route, including the teardown's own switch to the default route, runs
        // teardown.
        override fun onRouteUnselected(router: MediaRouter?, route: MediaRouter.RouteInfo?) = teardown()

        override fun onRouteAdded(router: MediaRouter?, route: MediaRouter.RouteInfo?) {
            NBCLog.d("NeoCastManager", "onRouteAdded $router $route")
            // Each newly discovered route gives a pending reconnect another chance to find its
            // saved route.
            reconnectIfPossible()
        }
    }

    /**
     * With relaunchIfRunning set to false, launchApplication joins an app already running on the
     * receiver.
     */
    private val launchOptions = LaunchOptions().apply { relaunchIfRunning = false }

    /**
     * onConnected fires after the first status reply, and onMetadataChange fires when the
     * receiver's ids differ from the last launch. onMediaStatusChange fires on status updates, on
     * successful loads and when an already loaded video is launched again.
     */
    interface Listener {
        fun onConnected()
        fun onDisconnected()
        fun onMetadataChange(videoId: String, playlistId : String)
        fun onMediaStatusChange(status: MediaStatus)
    }

    /**
     * Listeners are kept in a plain list, so a listener added twice is also called twice per
     * event.
     */
    private val listeners = ArrayList<Listener>()

    fun addListener(listener: Listener) = listeners.add(listener)
    fun removeListener(listener: Listener) = listeners.remove(listener)

    private fun announceMediaEvent() {
        for (listener in listeners) {
            listener.onMediaStatusChange(remoteMediaPlayer.mediaStatus)
        }
    }

    private fun announceConnectEvent() {
        for (listener in listeners) {
            listener.onConnected()
        }
    }

    private fun announceDisconnectEvent() {
        for (listener in listeners) {
            listener.onDisconnected()
        }
    }

    private fun announceMetadataEvent(id : String, playlistId : String) {
        for (listener in listeners) {
            listener.onMetadataChange(id, playlistId)
        }
    }

    /**
     * Casting is off for the "nightly" app identity, and also whenever Google Play services does
     * not report SUCCESS.
     */
    val isCastSupported get() = !TextUtils.equals(appVals.appIdentity, "nightly") && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application) == ConnectionResult.SUCCESS

    /**
     * When casting is unsupported, the button keeps whatever route selector it already had.
     */
    fun associateWithButton(castButton: MediaRouteButton) {
        if (isCastSupported) {
            NBCLog.d("NeoCastManager", "setupChromeCast")
            castButton.routeSelector = mediaRouteSelector
        }
    }

    /**
     * The receiver's duration is truncated to Int, and it is 0 until a load has succeeded.
     */
    val videoDuration : Int get() = if(loaded) remoteMediaPlayer.streamDuration.toInt() else 0
    /**
     * A pending seek counts at 0 or above. Example: after seekVideo(30000) while buffering, this
     * returns 30000 until the status leaves buffering.
     */
    val videoProgress : Int get() = if(pendingSeekPosition >= 0) pendingSeekPosition else if(loaded) remoteMediaPlayer.approximateStreamPosition.toInt() else 0
    /**
     * This is false until a load has succeeded, and also while the receiver reports no status.
     */
    val isPlaying : Boolean get() = if(loaded) remoteMediaPlayer.mediaStatus?.playerState == MediaStatus.PLAYER_STATE_PLAYING else false

    val isConnected: Boolean get() = apiClient?.isConnected ?: false

    /**
     * Enabling captions activates the track id that subtitleTracksForVideo assigns, and disabling
     * them sends an empty array, which clears all active tracks. Nothing happens when not
     * connected.
     */
    private fun setCaptionsEnabled(enabled: Boolean) {
        val connected = isConnected
        try {
            if (connected) {
                val tracks = if (enabled) LongArray(1, { ENGLISH_TRACK_ID.toLong() }) else LongArray(0)
                remoteMediaPlayer.setActiveMediaTracks(apiClient, tracks)
            }
        } catch (e: Exception) {
            crashManager.reportNonfatal(e, "NeoCastManager:" + "captions")
        }

    }

    /**
     * The new volume is clamped to the range 0.0 to 1.0, so 0.98 plus 0.05 gives 1.0 and 0.02
     * minus 0.05 gives 0.0. This returns true only if the set call ran without an exception.
     */
    fun changeVolume(delta: Double): Boolean {
        if (isConnected) {
            try {
                var volume = Cast.CastApi.getVolume(apiClient)
                volume = Math.min(1.0, Math.max(0.0, volume + delta))
                Cast.CastApi.setVolume(apiClient, volume)
                return true
            } catch (e: Exception) {
                crashManager.reportNonfatal(e, "NeoCastManager:" + "changeVolume")
            }

        }
        return false
    }

    fun pauseVideo() {
        if (isConnected) {
            try {
                remoteMediaPlayer.pause(apiClient)
            } catch (e: Exception) {
                crashManager.reportNonfatal(e, "NeoCastManager:" + "pauseVideo")
            }

        }
    }

    fun resumeVideo() {
        if (isConnected) {
            try {
                remoteMediaPlayer.play(apiClient)
            } catch (e: Exception) {
                crashManager.reportNonfatal(e, "NeoCastManager:" + "resumeVideo")
            }

        }
    }

    /**
     * The pending seek is recorded before the seek request, so progress shows the target right
     * away. The Long is narrowed to Int for that record.
     */
    fun seekVideo(newposition: Long) {
        if (isConnected) {
            val position = newposition.toInt()
            try {
                pendingSeekPosition = position
                remoteMediaPlayer.seek(apiClient, newposition)
            } catch (e: Exception) {
                crashManager.reportNonfatal(e, "NeoCastManager:" + "seekVideo")
            }

        }
    }

    /**
     * Each step is 5 percent of the full volume range, in either direction.
     */
    fun increaseVolume(): Boolean {
        return changeVolume(0.05)
    }

    fun decreaseVolume(): Boolean {
        return changeVolume(-0.05)
    }

    /**
     * Title and summary are written under both the title/subtitle keys and the album keys. The
     * custom playlist and video ids are what launchVideoOnRemote and onMetadataUpdated read back
     * to tell which video is playing. An image is added only when the item has main art, sized
     * from the cast thumbnail resources.
     */
    private fun mediaMetadataForVideo(vidItem: NewsItem, playlistId: String): com.google.android.gms.cast.MediaMetadata {
        val mediaMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

        if (vidItem.mainArt != null) {
            val aimsDataModel = AIMSDataModel(vidItem.mainArt!!.url)
            val castImgUrl = Uri.parse(aimsDataModel.buildUrl(application.resources.getInteger(R.integer.cast_thumb_width),
                    application.resources.getInteger(R.integer.cast_thumb_height),
                    AIMSDataModel.AIMSMode.SMART_T_CROP))
            mediaMetadata.addImage(WebImage(castImgUrl))
        }

        mediaMetadata.putString(MediaMetadata.KEY_TITLE, vidItem.title)
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, vidItem.summary)
        mediaMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE, vidItem.title)
        mediaMetadata.putString(MediaMetadata.KEY_ALBUM_ARTIST, vidItem.summary)
        mediaMetadata.putString(MEDIA_METADATA_KEY_PLAYLIST_ID, playlistId)
        mediaMetadata.putString(MEDIA_METADATA_KEY_VIDEO_ID, vidItem.id)

        return mediaMetadata
    }

    /**
     * Returns one English caption track when the item has a WebVTT link, otherwise an empty list.
     * Its id matches the one setCaptionsEnabled activates.
     */
    private fun subtitleTracksForVideo(vidItem: NewsItem): List<MediaTrack> {
        val englishSubtitlesUrl = vidItem.captionLinks?.webVtt
        return if (englishSubtitlesUrl == null) {
            listOf()
        } else {
            val tb = MediaTrack.Builder(ENGLISH_TRACK_ID.toLong(), MediaTrack.TYPE_TEXT).setName("English Subtitle").setSubtype(MediaTrack.SUBTYPE_CAPTIONS)
            listOf(tb.setContentId(englishSubtitlesUrl)
                    .setLanguage("en-US").build())
        }
    }

    /**
     * The current item and playlist are set before anything else, so the metadata update caused by
     * this launch does not announce a change. If the receiver already holds the same video and
     * playlist, nothing is reloaded and startPos is ignored.
     */
    fun launchVideoOnRemote(vidItem: NewsItem, playlistId: String, startPos: Long) {
        val mediaMetadata = mediaMetadataForVideo(vidItem, playlistId)
        val mediaTracks = subtitleTracksForVideo(vidItem)

        currentItem = vidItem
        currentPlaylistId = playlistId
        loaded = false

        //Check to see if we already have this video loaded
        if (remoteMediaPlayer.mediaInfo != null) {
            val loadedPlaylistId = remoteMediaPlayer.mediaInfo.metadata.getString(MEDIA_METADATA_KEY_PLAYLIST_ID)
            val loadedVideoId = remoteMediaPlayer.mediaInfo.metadata.getString(MEDIA_METADATA_KEY_VIDEO_ID)

            if (loadedVideoId == vidItem.id && loadedPlaylistId == playlistId) {
                loaded = true
                announceMediaEvent()
                return
            }
        }

        // If the redirect cannot be resolved, the failure is reported, nothing is loaded and
        // loaded stays false.
        NetworkUtils
                .rxGetRedirectedUrl(vidItem.contentSrc)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    NBCLog.i("NeoCastManager", "Cast url original: ${vidItem.contentSrc}")
                    NBCLog.i("NeoCastManager", "Cast url redirected: $it")
                    launchVideoInternal(startPos, mediaMetadata, it, vidItem.id, mediaTracks)
                }, {
                    crashManager.reportNonfatal(it, "CHROMECAST:launchVideoOnRemote")
                })

    }

    /**
     * HLS is judged from the redirected URL. Any other URL leads to a lookup of a high-resolution
     * item by video id; lookup errors become null, and null falls back to the redirected URL.
     */
    private fun launchVideoInternal(startPos: Long, mediaMetadata: MediaMetadata, videoUrl: String, videoId: String, tracks: List<MediaTrack>) {
        val isHLS = isHlsStream(Uri.parse(videoUrl))

        if (isHLS) {
            launchHLSVideo(startPos, mediaMetadata, videoUrl, tracks)
        } else {
            getHighResVideoNewsItem(videoId)
                    .onErrorReturn(LogAndReturnNull("CHROMECAST:launchVideo"))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ newsItem ->
                        //Found an MP4 for this video!
                        if (newsItem != null) {
                            NBCLog.i("NeoCastManager", "Fetched video by url: ${newsItem.id}. Content src: ${newsItem.contentSrc}")
                            launchMP4Video(startPos, mediaMetadata, newsItem.contentSrc!!, tracks)
                        } else
                            launchMP4Video(startPos, mediaMetadata, videoUrl, tracks)

                    })
        }
    }

    private fun launchHLSVideo(startPos: Long, mediaMetadata: MediaMetadata, videoUrl: String, tracks: List<MediaTrack>) {
        val mediaInfo = getMediaInfo(videoUrl, MediaUtil.MediaType.HLS.mimeType, mediaMetadata, tracks)
        loadMedia(mediaInfo, videoUrl, startPos, false)
    }

    /**
     * The chosen MP4 URL has its own redirects resolved before loading, and a failure there is
     * reported without loading.
     */
    private fun launchMP4Video(startPos: Long, mediaMetadata: MediaMetadata, videoUrl: String, tracks: List<MediaTrack>) {
        NetworkUtils
                .rxGetRedirectedUrl(videoUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val mediaInfo = getMediaInfo(it, MediaUtil.MediaType.MP4.mimeType, mediaMetadata, tracks)
                    loadMedia(mediaInfo, it, startPos, false)
                }, {
                    crashManager.reportNonfatal(it, "CHROMECAST:launchMP4Video")
                })
    }

    /**
     * Media is loaded with autoplay on. On success it seeks to startPos and applies the saved
     * captions preference, which defaults to off. A first failure retries once with the same
     * content id and metadata but no tracks, with the MIME type taken from redirectUrl; a failed
     * retry is not retried again.
     */
    private fun loadMedia(mediaInfo: MediaInfo, redirectUrl: String, startPos: Long, isRetryAttempt: Boolean) {
        try {
            remoteMediaPlayer.load(apiClient, mediaInfo, true).setResultCallback(ResultCallback<RemoteMediaPlayer.MediaChannelResult> {
                if (it.status.isSuccess) {
                    loaded = true
                    remoteMediaPlayer.seek(apiClient, startPos)
                    setCaptionsEnabled(prefs.getBoolean(VIDEO_CAPTIONS_PREF, false))
                    announceMediaEvent()
                    eventTracker.trackEventCastedVideo(mediaInfo.metadata.getString(MEDIA_METADATA_KEY_VIDEO_ID))
                } else {
                    if (!isRetryAttempt) {
                        val mimeType = if (isHlsStream(Uri.parse(redirectUrl))) MediaUtil.MediaType.HLS.mimeType else MediaUtil.MediaType.MP4.mimeType
                        // try again with just a bare mediaCodec
                        val mediaInfo = getMediaInfo(mediaInfo.contentId, mimeType, mediaInfo.metadata, null)
                        loadMedia(mediaInfo, redirectUrl, startPos, true)
                    } else if (!it.status.isCanceled) {
                    }
                }
            })
        } catch (e: Exception) {
            NBCLog.w("NeoCastManager", "", e)
            crashManager.reportNonfatal(e, "CastManager:loadMedia")
        }

    }

    /**
     * The stream type is always buffered. Passing null for mediaTracks leaves the builder's tracks
     * unset, which is what the retry in loadMedia does.
     */
    private fun getMediaInfo(url: String, mimeType: String, mediaMetadata: com.google.android.gms.cast.MediaMetadata, mediaTracks: List<MediaTrack>?): MediaInfo {

        val mediaInfoBuilder = MediaInfo.Builder(url).setContentType(mimeType).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(mediaMetadata)
        if (mediaTracks != null) {
            mediaInfoBuilder.setMediaTracks(mediaTracks)
        }
        return mediaInfoBuilder.build()
    }
}
