/*
 * Runs a Cast session from route discovery through playback control and tells registered listeners
 * what happens. When a route is selected, or a stored route reappears, a GoogleApiClient is built
 * for its device and connected; on connection the receiver app is launched, and on success a
 * RemoteMediaPlayer is registered for the session. The route and session ids are kept in shared
 * preferences so a later onStart can rejoin the same session, and teardown resets every piece of
 * that state. Videos are loaded by resolving redirects, choosing HLS or MP4 handling and attaching
 * metadata and an optional caption track.
 */
package com.brarelia.newsappcommon.chromecast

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
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.image.AIMSDataModel
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.neomodel.model.NewsItem
import com.brarelia.newsappcommon.rx.LogAndReturnNull
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappcommon.utils.NetworkUtils
import com.brarelia.newsappcommon.video.getHighResVideoNewsItem
import com.brarelia.newsappcommon.video.isHlsStream
import com.brarelia.newsappcommon.video.captions.VIDEO_CAPTIONS_PREF

import java.io.IOException

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class NeoCastManager {

    /**
     * Preference keys for the persisted route and session ids; teardown writes empty strings to
     * both, and reconnectIfPossible treats that as nothing to rejoin.
     */
    private val CAST_SESSION_ID = "castSessionId"
    private val CAST_ROUTE_ID = "castRouteId"
    /**
     * Id of the single caption track; subtitleTracksForVideo creates the track with it and
     * setCaptionsEnabled activates it, so the two must agree.
     */
    private val ENGLISH_TRACK_ID = 1

    /**
     * Custom metadata keys written by mediaMetadataForVideo and read back from the receiver's
     * media info to tell which video and playlist it is already playing.
     */
    private val MEDIA_METADATA_KEY_PLAYLIST_ID = "PLAYLISTID"
    private val MEDIA_METADATA_KEY_VIDEO_ID = "VIDEOID"


    private val appVals: ApplicationVals = D.I().appVals
    private val application = D.I().application
    protected val crashManager = D.I().crashManager
    private val prefs = D.I().sharedPreferences
    private val eventTracker = D.I().eventTracker
    private val appConfig: ApplicationConfiguration = D.I().appConfig


    /**
     * Starts from the stored route id; non-null lets reconnectIfPossible try, and it is set to
     * null once a device for that route is found.
     */
    private var pendingRouteReconnect: String? = prefs.getString(CAST_ROUTE_ID, null);
    private var _apiClient: GoogleApiClient? = null
    /**
     * True only after a load succeeds or the receiver already has the requested item; duration,
     * progress and isPlaying read the player only while it is true.
     */
    private var loaded: Boolean = false
    var currentItem: NewsItem? = null
        private set
    var currentPlaylistId: String? = null
        private set
    private var sessionId: String? = null
    private var routeId: String? = null
    private var selectedDevice: CastDevice? = null
        /**
         * Any change of device disconnects and drops the current client, so the next apiClient
         * read builds a client for the new device, or none when the value is null.
         */
        private set(value) {
            field = value
            _apiClient?.disconnect()
            _apiClient = null
        }

    private val mediaRouter: MediaRouter by lazy { MediaRouter.getInstance(application) }
    /**
     * Limits routes to devices that can run the configured receiver app id; used both for
     * discovery and for the route button.
     */
    private val mediaRouteSelector: MediaRouteSelector by lazy {
        MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(appConfig.config.castApplicationId))
                .build()
    }

    /**
     * Replaced with a fresh instance in connectToRemote for each launched session.
     */
    private var remoteMediaPlayer = RemoteMediaPlayer()


    /**
     * Second step of the connect chain: once the client connects, the receiver app is launched.
     */
    private val connectionCallbacks = object : GoogleApiClient.ConnectionCallbacks {
        override fun onConnected(hint: Bundle?) {
            val connectedAppId = connectedApplicationId
            // connectedApplicationId is read here only for the log line.
            NBCLog.d("NeoCastManager", "UNDELAYED onConnected isConnected: " + isConnected + " Connected app id: " + connectedAppId)
            launchApplication()
        }

        // Suspension only logs; the session state is kept.
        override fun onConnectionSuspended(cause: Int) {
            NBCLog.d("NeoCastManager", "NOTE: Connection suspended")
        }
    }


    private val connectionFailedListener = object : GoogleApiClient.OnConnectionFailedListener {
        override fun onConnectionFailed(it: ConnectionResult) {
            // A failed connect resets everything through teardown.
            teardown()
        }
    }

    // Builds the client lazily once a device has been selected
    private val apiClient: GoogleApiClient?
        get() {
            // Reuses an existing client, otherwise builds one for the selected device, otherwise
            // yields null; any read of this property, including through isConnected, can therefore
            // create a client that is not yet connected.
            _apiClient = when {
                _apiClient != null -> {
                    _apiClient
                }
                selectedDevice != null -> {
                    val apiOptionsBuilder = Cast.CastOptions.Builder(selectedDevice, castListener)
                    GoogleApiClient.Builder(application)
                            .addApi(Cast.API, apiOptionsBuilder.build())
                            .addConnectionCallbacks(connectionCallbacks)
                            .addOnConnectionFailedListener(connectionFailedListener)
                            .build()
                }
                else -> {
                    null
                }
            }
            return _apiClient
        }

    private val castListener = object : Cast.Listener() {
        // The receiver app going away ends the session locally as well.
        override fun onApplicationDisconnected(statusCode: Int) {
            teardown()
        }
    }

    private val mediaRouterCallback = object : MediaRouter.Callback() {
        override fun onRouteAdded(router: MediaRouter?, route: MediaRouter.RouteInfo?) {
            NBCLog.d("NeoCastManager", "onRouteAdded " + router + " " + route)
            // The stored route may only appear after discovery starts, so each added route
            // triggers another reconnect attempt.
            reconnectIfPossible()
        }

        override fun onRouteSelected(router: MediaRouter, info: MediaRouter.RouteInfo) {
            // Setting the device drops any previous client before connectApiClient builds and
            // connects a new one; the session id is stored later, after the launch succeeds.
            selectedDevice = CastDevice.getFromBundle(info.getExtras())
            routeId = info.id

            prefs.edit().putString(CAST_ROUTE_ID, routeId).apply()

            connectApiClient()

            NBCLog.d("NeoCastManager", "onRouteSelected")
        }

        override fun onRouteUnselected(router: MediaRouter?, info: MediaRouter.RouteInfo?) {
            // Unselecting the route, from the button or elsewhere, ends the session.
            teardown()
        }
    }

    /**
     * With relaunch off, launching joins a receiver instance that is already running instead of
     * restarting it, so a rejoined session can keep its playback.
     */
    private val launchOptions = LaunchOptions().apply { setRelaunchIfRunning(false) }

    fun onStart() {
        // Tries the routes already known first, then registers with the discovery flag so later
        // routes arrive through onRouteAdded.
        reconnectIfPossible()
        mediaRouter.addCallback(mediaRouteSelector, mediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY)
    }

    /**
     * Removing the callback also ends the discovery request made in onStart.
     */
    fun onStop() = mediaRouter.removeCallback(mediaRouterCallback)

    private val connectedApplicationId: String
        get() = when (isConnected) {
            true -> {
                val metadata = Cast.CastApi!!.getApplicationMetadata(apiClient)
                NBCLog.d("NeoCastManager", "METADATA: " + metadata)

                val metadata1 = Cast.CastApi!!.getApplicationMetadata(apiClient)
                when {
                    metadata1 != null -> metadata1.getApplicationId() ?: "null"
                    else -> "null"
                }
            }
            else -> {
                "notReady"
            }
        }


    private fun connectApiClient() {
        try {
            // Does nothing when no device is selected, since apiClient is then null; exceptions
            // are reported rather than thrown.
            this.apiClient?.connect()
        } catch (e: Exception) {
            NBCLog.w("DEBUG", "", e)
            crashManager.reportNonfatal(e, "CastManager:connectApiClient")
        }

    }

    private fun launchApplication() {
        // Without a connected client the launch is skipped entirely.
        if (isConnected) {
            try {
                NBCLog.d("NeoCastManager", "launchApp")

                Cast.CastApi!!.launchApplication(apiClient, appConfig.config.castApplicationId, launchOptions).setResultCallback(object : ResultCallback<Cast.ApplicationConnectionResult> {
                    override fun onResult(result: Cast.ApplicationConnectionResult) {
                        val status = result.status
                        NBCLog.d("NeoCastManager", "status: " + status)

                        when {
                            // On success the session id is stored for later reconnects and the
                            // media channel is set up; any failed status tears the session down.
                            status.isSuccess -> {
                                sessionId = result.sessionId
                                prefs.edit()
                                        .putString(CAST_SESSION_ID, sessionId)
                                        .apply()
                                connectToRemote()

                                eventTracker.trackEventCastConnected()

                                val metadata = Cast.CastApi!!.getApplicationMetadata(apiClient)
                                NBCLog.d("NeoCastManager", "METADATA post launch: " + metadata)
                            }
                            else -> {
                                teardown()
                            }
                        }
                    }
                })
            } catch (e: Exception) {
                crashManager.reportNonfatal(e, "NeoCastManager:" + "launchApplication")
            }

        }
    }

    private fun connectToRemote() {
        // Checks the backing field so that no new client is built here.
        when(_apiClient) {
            null -> {}
            else -> {
                // A new player per session, with its listeners attached, is registered as the
                // message receiver for its own namespace.
                remoteMediaPlayer = RemoteMediaPlayer()
                connectRemoteListeners()

                try {
                    Cast.CastApi!!.setMessageReceivedCallbacks(
                            apiClient,
                            remoteMediaPlayer.namespace,
                            remoteMediaPlayer
                    )

                } catch (e: IOException) {
                     NBCLog.w("DEBUG", "", e)
                     crashManager.reportNonfatal(e, "NeoCastManager:connectToRemote")

                }

                // Listeners get onConnected when the status request completes, whatever its
                // result.
                remoteMediaPlayer.requestStatus(apiClient).setResultCallback({ announceConnectEvent() })
            }
        }
    }

    /**
     * Attaches status and metadata listeners to the current player instance only; a player created
     * later needs them attached again, as connectToRemote does.
     */
    fun connectRemoteListeners() {
        remoteMediaPlayer.setOnStatusUpdatedListener({
            val mediaStatus: MediaStatus? = remoteMediaPlayer.mediaStatus
            when (mediaStatus) {
                null -> {
                }
                else -> {
                    // Any state other than buffering ends a pending seek, e.g. seeking to 30000
                    // keeps progress at 30000 through BUFFERING and returns to the player's
                    // position on PLAYING.
                    if (mediaStatus.playerState != MediaStatus.PLAYER_STATE_BUFFERING) {
                        pendingSeekPosition = -1
                    }
                    NBCLog.i("NeoCastManager", "Player state change: " + mediaStatus.playerState + " " + mediaStatus.idleReason)

                    announceMediaEvent()
                }
            }
        })

        remoteMediaPlayer.setOnMetadataUpdatedListener({
            when (remoteMediaPlayer.mediaInfo) {
                null -> {
                }
                else -> {
                    // The ids come from the custom keys, so media started by another sender
                    // without them yields no stored ids here.
                    val newPlaylistId = remoteMediaPlayer.mediaInfo.metadata.getString(MEDIA_METADATA_KEY_PLAYLIST_ID)
                    val videoId = remoteMediaPlayer.mediaInfo.metadata.getString(MEDIA_METADATA_KEY_VIDEO_ID)

                    // Listeners are told when either the playlist id or the video id differs from
                    // the local ones.
                    if (newPlaylistId != this.currentPlaylistId || videoId != this.currentItem?.id) {
                        announceMetadataEvent(videoId, newPlaylistId)
                    }
                }
            }
        })
    }

    private fun disconnectRemote() {
        try {
            // Message callbacks are removed only while the client is still connected.
            if (isConnected) {
                Cast.CastApi!!.removeMessageReceivedCallbacks(apiClient, remoteMediaPlayer.namespace)
            }
        } catch (e: IOException) {
             NBCLog.w("DEBUG", "", e)
             crashManager.reportNonfatal(e, "NeoCastManager:disconnectRemote")
        }
    }

    private fun reconnectIfPossible() {
        when {
            // Reconnecting needs a pending route, non-empty stored route and session ids, and that
            // route among the router's current routes, e.g. after teardown both ids are "" and the
            // method returns at the emptiness check.
            pendingRouteReconnect == null -> return
        } //nothing to reconnect
        routeId = prefs.getString(CAST_ROUTE_ID, "")
        sessionId = prefs.getString(CAST_SESSION_ID, "")
        if (TextUtils.isEmpty(routeId) || TextUtils.isEmpty(sessionId)) return

        NBCLog.d("NeoCastManager", "Attempting session reconnect " + routeId + " " + sessionId)

        val theRoute = mediaRouter.routes.firstOrNull { r -> r.id == routeId }
        when {
            theRoute != null -> {
                // Assigning the device drops any existing client before the connect below builds a
                // new one.
                selectedDevice = CastDevice.getFromBundle(theRoute.getExtras())
                when (selectedDevice) {
                    null -> {
                    }
                    else -> {
                        // Cleared only when a device is found, so a route that shows up without
                        // device extras can be retried on a later route addition.
                        pendingRouteReconnect = null
                        apiClient?.connect()
                    }
                }

                // Makes the router show the stored route as selected.
                mediaRouter.selectRoute(theRoute)
            }
        }
    }


    private fun teardown() {
        // Remote callbacks are released only while connected; the client and the local state below
        // are released and reset in every case, so a failed connect still returns to a clean state.
        if (isConnected) {
            disconnectRemote()
            apiClient?.disconnect()

            eventTracker.trackEventCastDisconnected()
        }


        currentItem = null
        _apiClient?.disconnect()
        _apiClient = null
        selectedDevice = null
        sessionId = null
        routeId = null
        loaded = false
        // Moving the router to its default route takes the cast route out of the selected state.
        mediaRouter.selectRoute(mediaRouter.defaultRoute)

        prefs.edit().putString(CAST_ROUTE_ID, "").putString(CAST_SESSION_ID, "").apply()

        // Listeners hear onDisconnected on every teardown, connected or not.
        announceDisconnectEvent()
    }

    /**
     * Listeners are called in the order added; the same listener can be added twice and is then
     * called twice.
     */
    private val listeners = ArrayList<Listener>()

    fun addListener(listener: Listener): Boolean {
        return listeners.add(listener)
    }

    fun removeListener(listener: Listener): Boolean {
        return listeners.remove(listener)
    }

    private fun announceMediaEvent() = listeners.forEach { it.onMediaStatusChange(remoteMediaPlayer.mediaStatus) }

    private fun announceConnectEvent() = listeners.forEach { it.onConnected() }

    private fun announceDisconnectEvent() = listeners.forEach { it.onDisconnected() }

    private fun announceMetadataEvent(videoId: String, playlistId: String) = listeners.forEach { it.onMetadataChange(videoId, playlistId) }

    /**
     * Callbacks for player status changes, session connect and disconnect, and receiver metadata
     * that differs from the local item.
     */
    interface Listener {
        fun onMediaStatusChange(mediaStatus: MediaStatus)
        fun onConnected()
        fun onDisconnected()
        fun onMetadataChange(videoId: String, playlistId: String)
    }


    /*
     * UTILITY
     */
    val isCastSupported: Boolean
        get() = !TextUtils.equals(appVals.appIdentity, "nightly") &&
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application) ==
                    ConnectionResult.SUCCESS

    fun associateWithButton(castButton: MediaRouteButton) {
        // When casting is unsupported the button gets no selector.
        if (isCastSupported) {
            NBCLog.d("NeoCastManager", "setupChromeCast")

            castButton.setRouteSelector(mediaRouteSelector)
        }
    }

    /*
     * VIDEO STATE
     */

    fun getVideoDuration(): Int = when {
        // Duration comes from the player only once media is loaded; otherwise 0.
        loaded -> remoteMediaPlayer.streamDuration.toInt()
        else -> 0
    }

    /**
     * -1 means no seek is pending; seekVideo sets it and the status listener clears it.
     */
    private var pendingSeekPosition = -1
    val videoProgress: Int
        get() = when {
            // A seek request is reported as the position until the receiver leaves buffering, so
            // the progress bar does not jump back to the old position while the seek is in flight;
            // values below 0 mean no seek is pending.
            pendingSeekPosition >= 0 -> pendingSeekPosition
            // The player's estimate of the current position, used only after a load succeeded.
            loaded -> remoteMediaPlayer.approximateStreamPosition.toInt()
            else -> 0
        }

   val isPlaying: Boolean
        get() = when {
            // False while nothing is loaded or the player has no status yet.
            loaded -> remoteMediaPlayer.mediaStatus?.playerState == MediaStatus.PLAYER_STATE_PLAYING
            else -> false
        }

    /**
     * False when no device is selected, since no client exists then.
     */
    val isConnected: Boolean get() = apiClient?.isConnected ?: false

	fun pauseVideo() {
        // Playback controls do nothing without a connected client and report, rather than throw,
        // any failure.
        if (isConnected) {
            try
            {
                remoteMediaPlayer.pause(apiClient)
            }
            catch (e: Exception)
            {
                crashManager.reportNonfatal(e, "NeoCastManager:" + "pauseVideo")
            }

        }
    }

    fun resumeVideo() {
        if (isConnected) {
            try
            {
                remoteMediaPlayer.play(apiClient)
            }
            catch (e: Exception) {
                crashManager.reportNonfatal(e, "NeoCastManager:" + "resumeVideo")
            }
        }
    }

    fun seekVideo(newposition: Long) {
        if (isConnected) {
            try {
		        // Set before the seek so progress shows the target at once; toInt truncates
		        // positions beyond the Int range.
		        pendingSeekPosition = newposition.toInt()
                remoteMediaPlayer.seek(apiClient, newposition)

            } catch (e: Exception) {
                crashManager.reportNonfatal(e, "NeoCastManager:" + "seekVideo")
            }
        }
    }

    fun setCaptionsEnabled(enabled: Boolean) {
        val connected = isConnected
        try {
            if (connected) {
                // Enabling activates track 1 and disabling sends an empty array, which turns every
                // track off; enabling has no effect on media loaded without that track, as after
                // the retry in loadMedia.
                val trackIds = if (enabled) longArrayOf(ENGLISH_TRACK_ID.toLong()) else longArrayOf()
                remoteMediaPlayer.setActiveMediaTracks(apiClient, trackIds)
            }
        } catch (e: Exception) {
            crashManager.reportNonfatal(e, "NeoCastManager:" + "captions")
        }

    }

    /*
     * VOLUME with CHROMECAST
     */


    fun changeVolume(delta: Double): Boolean {
        // The new volume is clamped to 0.0..1.0, e.g. 0.98 + 0.05 gives 1.03 and is set as 1.0;
        // the result is true only when the get and set calls did not throw.
        var result = false

        if (isConnected) {
            try {
                val volume = Math.min(1.0, Math.max(0.0, Cast.CastApi!!.getVolume(apiClient) + delta))
                Cast.CastApi!!.setVolume(apiClient, volume)
                result = true

            } catch (e: Exception) {

                crashManager.reportNonfatal(e, "NeoCastManager:" + "changeVolume")

            }

        }
        return result
    }

    /**
     * Volume changes in steps of 0.05 of the full range.
     */
    fun increaseVolume(): Boolean = changeVolume(0.05)

    fun decreaseVolume(): Boolean = changeVolume(-0.05)


    /**
     * Builds the receiver-side metadata: an optional thumbnail, title and summary repeated in the
     * album fields, and the custom ids used to recognise the item later.
     */
    private fun mediaMetadataForVideo(vidItem: NewsItem, playlistId: String): MediaMetadata {
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

        when (vidItem.getMainArt()) {
            null -> {
            }
            else -> {
                val mainArt = vidItem.getMainArt()
                val imgUrl = mainArt!!.getUrl()

                // The thumbnail URL is rebuilt by AIMSDataModel at the cast thumbnail size from
                // resources.
                val aimsModel = AIMSDataModel(imgUrl)
                val url = aimsModel.buildUrl(
                        application.resources.getInteger(R.integer.cast_thumb_width),
                        application.resources.getInteger(R.integer.cast_thumb_height),
                        AIMSDataModel.AIMSMode.SMART_T_CROP
                )
                val toAdd = Uri.parse(url)
                metadata.addImage(WebImage(toAdd))
            }
        }

        with(metadata) {
            putString(MediaMetadata.KEY_TITLE, vidItem.getTitle())
            putString(MediaMetadata.KEY_SUBTITLE, vidItem.getSummary())
            putString(MediaMetadata.KEY_ALBUM_TITLE, vidItem.getTitle())
            putString(MediaMetadata.KEY_ALBUM_ARTIST, vidItem.getSummary())
            putString(MEDIA_METADATA_KEY_PLAYLIST_ID, playlistId)
            putString(MEDIA_METADATA_KEY_VIDEO_ID, vidItem.getId())
        }
        return metadata
    }

    private fun subtitleTracksForVideo(vidItem: NewsItem): List<MediaTrack> {
        // Items without a WebVTT link get no tracks; otherwise one English caption track with id
        // 1.
        return when (vidItem.getCaptionLinks()?.webVtt) {
            null -> emptyList()
            else -> {
                // Configure track 1 as the English language subtitle track
                listOf(MediaTrack.Builder(ENGLISH_TRACK_ID.toLong(),
                        MediaTrack.TYPE_TEXT)
                        .setName("English Subtitle")
                        .setSubtype(MediaTrack.SUBTYPE_CAPTIONS)
                        .setContentId(vidItem.getCaptionLinks()!!.webVtt)
                        .setLanguage("en-US")
                        .build())
            }
        }
    }

    /**
     * Records the item and playlist as current before loading, so the metadata listener compares
     * against them even if the load later fails.
     */
    fun launchVideoOnRemote(vidItem: NewsItem, playlistId: String, startPos: Long) {
        val metadata = mediaMetadataForVideo(vidItem, playlistId)
        val subtitles = subtitleTracksForVideo(vidItem)

        currentItem = vidItem
        currentPlaylistId = playlistId

        // Cleared so position and state are not read from the previous media while the new one
        // loads.
        loaded = false

        // Check to see if we're already loaded with this item
        if (remoteMediaPlayer.mediaInfo != null) {
            val currentPlaylistId = remoteMediaPlayer.mediaInfo.metadata.getString(MEDIA_METADATA_KEY_PLAYLIST_ID)
            val currentVideoId = remoteMediaPlayer.mediaInfo.metadata.getString(MEDIA_METADATA_KEY_VIDEO_ID)

            // When the receiver already plays this video from this playlist, it is marked loaded
            // and reported without reloading or seeking.
            if (currentVideoId == vidItem.id && currentPlaylistId == playlistId) {
                loaded = true

                announceMediaEvent()

                return
            }
        }

        // The content URL is resolved on the network and handled on the main thread; failures are
        // only reported, leaving loaded false.
        NetworkUtils.rxGetRedirectedUrl(vidItem.getContentSrc()) // Resolve redirects to get the final video URL
                .observeOn(AndroidSchedulers.mainThread()) // Switch back to main thread
                .subscribe({ redirectUrl ->
                    NBCLog.i("NeoCastManager", "Cast url original: " + vidItem.getContentSrc())
                    NBCLog.i("NeoCastManager", "Cast url redirected: " + redirectUrl)

                    launchVideoInternal(startPos, metadata, redirectUrl, vidItem.id, subtitles)
                }, {
                    throwable -> crashManager.reportNonfatal(throwable, "CHROMECAST:launchVideoOnRemote")
                })

    }

    private fun launchVideoInternal(startPos: Long, mediaMetadata: MediaMetadata, videoUrl: String, videoId: String, tracks: List<MediaTrack>) {
	    // HLS streams load directly; other URLs first look up the high-resolution item by video
	    // id.
	    if (Uri.parse(videoUrl).isHlsStream) {
            launchHLSVideo(startPos, mediaMetadata, videoUrl, tracks)
        } else {
            getHighResVideoNewsItem(videoId)
                    .onErrorReturn(LogAndReturnNull("CHROMECAST:launchVideo"))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Action1<NewsItem?> {
                        override fun call(newsItem: NewsItem?) {
                            when(newsItem) {
                                null -> {
                                    // A null item, including a failed lookup mapped by
                                    // onErrorReturn, falls back to the already resolved URL.
                                    launchMP4Video(startPos, mediaMetadata, videoUrl, tracks)
                                }
                                else -> {
                                    NBCLog.i("NeoCastManager", "Fetched video by url: " + newsItem.id + ". Content src: " + newsItem.contentSrc)
                                    launchMP4Video(startPos, mediaMetadata, newsItem.contentSrc!!, tracks)
                                }
                            }
                        }
                    })
        }
    }

    /**
     * Loads an HLS stream with the HLS mime type and the given tracks.
     */
    private fun launchHLSVideo(startPos: Long, mediaMetadata: MediaMetadata, videoUrl: String, tracks: List<MediaTrack>) {

        val mimeType = MediaUtil.MediaType.HLS.mimeType
        val mediaInfo = getMediaInfo(videoUrl, mimeType, mediaMetadata, tracks)

        loadMedia(mediaInfo, videoUrl, startPos, false)
    }

    private fun launchMP4Video(startPos: Long, mediaMetadata: MediaMetadata, videoUrl: String, tracks: List<MediaTrack>) {
        // The chosen URL is resolved again, since the high-resolution item may carry a URL that
        // redirects.
        NetworkUtils.rxGetRedirectedUrl(videoUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val mimeType = MediaUtil.MediaType.MP4.mimeType
                    val mediaInfo = getMediaInfo(it, mimeType, mediaMetadata, tracks)

                    loadMedia(mediaInfo, it, startPos, false)
                }, {
                    throwable -> crashManager.reportNonfatal(throwable, "CHROMECAST:launchMP4Video")
                })
    }

    private fun getMediaInfo(url: String, mimeType: String, mediaMetadata: MediaMetadata, mediaTracks: List<MediaTrack>?): MediaInfo {
        // Media is always marked as a buffered stream; tracks are attached only when a list is
        // given, so null yields media with no tracks.
        val mediaInfoBuilder = MediaInfo.Builder(url)
                .setContentType(mimeType)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mediaMetadata)
        if (mediaTracks != null) {
            mediaInfoBuilder.setMediaTracks(mediaTracks)
        }
        return mediaInfoBuilder.build()
    }

    /**
     * Loads with autoplay; on success it seeks to the start position, applies the stored caption
     * setting and notifies listeners, and a first failure is retried once without tracks.
     */
    private fun loadMedia(mediaInfo: MediaInfo, redirectUrl: String, startPos: Long, isRetryAttempt: Boolean) {

        try {
            remoteMediaPlayer.load(apiClient, mediaInfo, /* autoPlay */ true)
                    .setResultCallback { result ->
                        when {
                            result.status.isSuccess -> {
                                loaded = true

                                // The start position is applied by a seek after the load rather
                                // than passed to load.
                                remoteMediaPlayer.seek(apiClient, startPos)

                                // Captions follow the stored preference, defaulting to off.
                                setCaptionsEnabled(prefs.getBoolean(VIDEO_CAPTIONS_PREF, false))

                                announceMediaEvent()

                                eventTracker.trackEventCastedVideo(mediaInfo.metadata.getString(MEDIA_METADATA_KEY_VIDEO_ID))
                            }
                            !isRetryAttempt -> {
                                // Retry once without the media tracks
                                val type = when (Uri.parse(redirectUrl).isHlsStream) {
                                    true -> MediaUtil.MediaType.HLS
                                    else -> MediaUtil.MediaType.MP4
                                }.mimeType

                                // The retry keeps the same content URL and metadata but drops the
                                // tracks, with the mime type derived again from the redirected
                                // URL.
                                val newMediaInfo = getMediaInfo(mediaInfo.contentId, type, mediaInfo.metadata, null)
                                loadMedia(newMediaInfo, redirectUrl, startPos, true)
                            }
                            else -> {
                                // A second failure, cancelled or not, ends the attempt with loaded
                                // still false.
                                when(result.status.isCanceled) {
                                    true -> {}
                                    false -> {}
                                }
                            }
                        }
                    }
        } catch (e: Exception) {
            NBCLog.w("NeoCastManager", "", e)
            crashManager.reportNonfatal(e, "CastManager:loadMedia")

        }
    }
}
