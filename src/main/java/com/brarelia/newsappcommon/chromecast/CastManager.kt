/*
 * Manages casting video to a Cast receiver. Between onStart and onStop, MediaRouter discovery
 * runs. Selecting a route records the device and connects a GoogleApiClient built on demand. When
 * it connects, the receiver app is launched, and a successful launch attaches a fresh
 * RemoteMediaPlayer and notifies listeners. launchVideoOnRemote resolves a video's URL, loads it
 * as an HLS or MP4 single-item queue, then appends the rest of the playlist. Any disconnect,
 * failure or unselected route runs teardown, which clears all session state, reselects the default
 * route and notifies listeners.
 */
package com.brarelia.newsappcommon.chromecast

import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import android.text.TextUtils
import com.devbrackets.android.exomedia.util.MediaUtil
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.LaunchOptions
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.RemoteMediaPlayer
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.images.WebImage
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.application.NBCApplication
import com.brarelia.newsappcommon.image.AIMSDataModel
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.CrashManager
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import com.brarelia.newsappcommon.rx.LogAndReturnNull
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappcommon.utils.NetworkUtils
import com.brarelia.newsappcommon.video.captions.VIDEO_CAPTIONS_PREF
import com.brarelia.newsappcommon.video.getHighResVideoNewsItem
import com.brarelia.newsappcommon.video.isHlsStream
import org.json.JSONObject
import java.io.IOException
import rx.Observable
import rx.functions.Func1
import rx.schedulers.Schedulers

class CastManager {

  /**
   * Preference keys; the route id is written on route selection, the session id on a successful
   * launch, and both are overwritten with empty strings in teardown.
   */
  private val CAST_SESSION_ID = "castSessionId"
  private val CAST_ROUTE_ID = "castRouteId"
  private val appVals: ApplicationVals = D.I().appVals
  private val application: NBCApplication  = D.I().application
  private val crashManager: CrashManager = D.I().crashManager
  internal val prefs: SharedPreferences = D.I().sharedPreferences
  internal val eventTracker: AnalyticsEventTracker = D.I().eventTracker
  private val appConfig: ApplicationConfiguration = D.I().appConfig

  /**
   * Recomputed on each read: false for the app identity "nightly", otherwise true only when Play
   * services reports SUCCESS.
   */
  val isCastSupported: Boolean
    get() = !TextUtils.equals(appVals.appIdentity, "nightly") &&
      GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application) ==
        ConnectionResult.SUCCESS

  private val mediaRouter: MediaRouter by lazy {
    MediaRouter.getInstance(application)
  }

  /**
   * Matches only routes that support the control category of the configured receiver app id;
   * shared by onStart discovery and associateWithButton.
   */
  private val mediaRouteSelector: MediaRouteSelector by lazy {
    val castCategory = CastMediaControlIntent.categoryForCast(appConfig.config.castApplicationId)
    MediaRouteSelector.Builder().addControlCategory(castCategory).build()
  }
  private var selectedDevice: CastDevice? = null
  private var sessionId: String? = null
  private var routeId: String? = null

  /**
   * Backing client; stays null until the apiClient getter is read while a device is selected, and
   * is nulled again by setSelectedDevice and teardown.
   */
  private var _apiClient: GoogleApiClient? = null

  /**
   * Builds the client lazily for the selected device and returns null when there is none; the
   * callbacks wired here drive the session: connect leads to launchApplication, connection failure
   * and receiver disconnect both lead to teardown.
   */
  internal val apiClient: GoogleApiClient?
    get() {
      if (_apiClient == null && selectedDevice != null) {
        val apiOptionsBuilder = Cast.CastOptions.Builder(selectedDevice!!, castListener)
        _apiClient = GoogleApiClient.Builder(application)
            .addApi(Cast.API, apiOptionsBuilder.build())
            .addConnectionCallbacks(connectionCallbacks)
            .addOnConnectionFailedListener(connectionFailedListener).build()
      }
      return _apiClient
    }


  /**
   * Replaced with a new instance by connectToRemote for every session, which is why its listeners
   * are reattached there.
   */
  internal var remoteMediaPlayer: RemoteMediaPlayer
  /**
   * Last ids read from remote metadata; compared in the metadata listener so listeners hear only
   * real changes.
   */
  var currentItemId: String? = null

  var currentPlaylistId: String? = null

  var currentHostId: String? = null
  /**
   * True only after a queueLoad succeeds; cleared at the start of each launch and by teardown.
   */
  internal var loaded: Boolean = false
  /**
   * -1 means no seek in flight; seekVideo sets it, the status listener clears it once the player
   * is no longer buffering.
   */
  private var pendingSeekPosition = -1

  /**
   * Disconnects and drops any client for the old device so the next apiClient read builds one for
   * the new device.
   */
  private fun setSelectedDevice(value: CastDevice?) {
    selectedDevice = value
    if (_apiClient != null) {
      _apiClient?.disconnect()
    }
    _apiClient = null
  }

  private val connectionCallbacks = object : GoogleApiClient.ConnectionCallbacks {
    // Runs once the client connects; the application id is read only for the log line, then the
    // receiver app is launched.
    override fun onConnected(connectionHint: Bundle?) {
      val id = connectedApplicationId
      NBCLog.d(TAG, "UNDELAYED onConnected isConnected: $isConnected Connected app id: $id")
      launchApplication()
    }

    override fun onConnectionSuspended(cause: Int) {
      NBCLog.d(TAG, "NOTE: Connection suspended")
    }
  }

  /**
   * Any failed connection attempt ends the session through teardown.
   */
  private val connectionFailedListener = GoogleApiClient.OnConnectionFailedListener { teardown() }

  private val castListener = object : Cast.Listener() {
    override fun onApplicationDisconnected(errorCode: Int) {
      teardown()
    }
  }

  private val mediaRouterCallback = object : MediaRouter.Callback() {
    // The device comes from the route extras; connectApiClient reads apiClient, which builds the
    // client for this device before connecting.
    override fun onRouteSelected(router: MediaRouter, info: MediaRouter.RouteInfo) {
      setSelectedDevice(CastDevice.getFromBundle(info.extras))
      routeId = info.id
      prefs.edit().putString(CAST_ROUTE_ID, routeId).apply()
      connectApiClient()
      NBCLog.d(TAG, "onRouteSelected")
    }

    // Leaving a cast route resets everything through teardown.
    override fun onRouteUnselected(router: MediaRouter, route: MediaRouter.RouteInfo) {
      teardown()
    }
  }

  private val MEDIA_METADATA_KEY_PLAYLIST_ID = "PLAYLISTID"
  internal val MEDIA_METADATA_KEY_VIDEO_ID = "VIDEOID"
  private val MEDIA_METADATA_KEY_HOST_ID = "HOSTID"
  private val ENGLISH_TRACK_ID = 1
  /**
   * With relaunch disabled, a receiver app that is already running is joined rather than
   * restarted.
   */
  private val launchOptions: LaunchOptions = LaunchOptions().apply {
    setRelaunchIfRunning(false)
  }
  /**
   * Notified in registration order; add accepts duplicates and remove drops only the first match.
   */
  private val listeners = ArrayList<Listener>()

  interface Listener {
    fun onConnected()
    fun onDisconnected()
    fun onMediaStatusChange(mediaStatus: MediaStatus)
    fun onMetadataChange(videoId: String, playlistId: String, hostId: String)
  }

  /**
   * Gives the property a value before any session exists; connectToRemote swaps in a fresh one.
   */
  init {
    this.remoteMediaPlayer = RemoteMediaPlayer()
  }

  /**
   * Registers the route callback with active discovery; onStop must remove it.
   */
  fun onStart() {
    val selector = mediaRouteSelector
    val callback = mediaRouterCallback
    mediaRouter.addCallback(selector, callback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY)
  }

  fun onStop() {
    mediaRouter.removeCallback(mediaRouterCallback)
  }

  /**
   * Only for logging: "notReady" when disconnected, "null" when the receiver returns no metadata,
   * otherwise the running app id.
   */
  private val connectedApplicationId: String
    get() {
      val applicationId: String
      if (isConnected) {
        val metdata = Cast.CastApi!!.getApplicationMetadata(apiClient!!)
        NBCLog.d(TAG, "METADATA: " + metdata)
        applicationId = Cast.CastApi!!.getApplicationMetadata(apiClient!!)?.applicationId ?: "null"
      } else {
        applicationId = "notReady"
      }
      return applicationId
    }

  /**
   * No-op when no device is selected, because apiClient is then null; exceptions are reported, not
   * thrown.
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
   * Does nothing unless connected. On a successful launch it persists the session id, attaches the
   * remote player and tracks the connection; any failed status tears the session down.
   */
  private fun launchApplication() {
    if (isConnected) {
      try {
        NBCLog.d(TAG, "launchApp")
        Cast.CastApi!!
            .launchApplication(apiClient!!, appConfig.config.castApplicationId, launchOptions).setResultCallback(
                object : ResultCallback<Cast.ApplicationConnectionResult> {
                  override fun onResult(result: Cast.ApplicationConnectionResult) {
                    val status = result.status
                    NBCLog.d(TAG, "status: $status")

                    if (status.isSuccess) {
                      sessionId = result.sessionId
                      prefs.edit().putString(CAST_SESSION_ID, sessionId).apply()
                      connectToRemote()

                      eventTracker.trackEventCastConnected()
                      NBCLog.d(TAG, "METADATA post launch: " + Cast.CastApi!!.getApplicationMetadata(apiClient!!))
                    } else {
                      teardown()
                    }
                  }
                }
            )
      } catch (e: Exception) {
        crashManager.reportNonfatal(e, "CastManager:launchApplication")
      }
    }
  }

  /**
   * The status listener clears a pending seek once the state leaves buffering, then forwards the
   * status. The metadata listener reads the custom keys written by mediaMetadataForVideo and
   * announces only when one differs, e.g. the same video id under a new playlist id still fires.
   */
  fun connectRemoteListeners() {
    remoteMediaPlayer.setOnStatusUpdatedListener(object : RemoteMediaPlayer.OnStatusUpdatedListener {
      override fun onStatusUpdated() {
        val mediaStatus = remoteMediaPlayer.mediaStatus
        if (mediaStatus != null) {
          if (mediaStatus.playerState != MediaStatus.PLAYER_STATE_BUFFERING) {
            pendingSeekPosition = -1
          }

          NBCLog.i(TAG, "Player state change: " + mediaStatus.playerState + " " + mediaStatus.idleReason)
          announceMediaEvent()
        }
      }
    })

    remoteMediaPlayer.setOnMetadataUpdatedListener(object: RemoteMediaPlayer.OnMetadataUpdatedListener{
      override fun onMetadataUpdated() {
        if (remoteMediaPlayer.mediaInfo != null) {
          val playlistId = remoteMediaPlayer.mediaInfo!!.metadata!!.getString(MEDIA_METADATA_KEY_PLAYLIST_ID)
          val videoId = remoteMediaPlayer.mediaInfo!!.metadata!!.getString(MEDIA_METADATA_KEY_VIDEO_ID)
          val hostId = remoteMediaPlayer.mediaInfo!!.metadata!!.getString(MEDIA_METADATA_KEY_HOST_ID)
          if (playlistId != currentPlaylistId || videoId != currentItemId || hostId != currentHostId) {
            NBCLog.i(TAG, "Meta data change: $videoId $playlistId $hostId")
            // orEmpty hands listeners non-null strings while the stored fields keep nulls for the
            // next comparison.
            announceMetadataEvent(videoId.orEmpty(), playlistId.orEmpty(), hostId.orEmpty())
            currentItemId = videoId
            currentPlaylistId = playlistId
            currentHostId = hostId

          }
        }
      }
    })
  }

  /**
   * Runs only while a client exists. It creates a new player, reattaches listeners and registers
   * the player as message receiver on its namespace. Listeners get onConnected after the status
   * request returns, whatever its result.
   */
  private fun connectToRemote() {

    if (_apiClient != null) {
      remoteMediaPlayer = RemoteMediaPlayer()
      connectRemoteListeners()
      try {
        Cast.CastApi!!.setMessageReceivedCallbacks(apiClient!!, remoteMediaPlayer.namespace, remoteMediaPlayer)
      } catch (e: IOException) {
        NBCLog.w("DEBUG", "", e)
        crashManager.reportNonfatal(e, "CastManager:connectToRemote")
      }

      remoteMediaPlayer.requestStatus(apiClient!!).setResultCallback(object : ResultCallback<RemoteMediaPlayer.MediaChannelResult> {
        override fun onResult(it: RemoteMediaPlayer.MediaChannelResult) {
          announceConnectEvent()
        }
      })

    }

  }

  /**
   * Unregisters the player's namespace only while connected; IOException is reported, not thrown.
   */
  private fun disconnectRemote() {

    try {
      if (isConnected) {
        Cast.CastApi!!.removeMessageReceivedCallbacks(apiClient!!, remoteMediaPlayer.namespace)
      }
    } catch (e: IOException) {
      NBCLog.w("DEBUG", "", e)
      crashManager.reportNonfatal(e, "CastManager:disconnectRemote")
    }

  }

  /**
   * Remote cleanup, disconnect and the disconnect event run only if still connected. The rest runs
   * every time, so repeated calls from the various failure paths still leave ids, client, device
   * and loaded flag reset.
   */
  private fun teardown() {
    if (isConnected) {
      disconnectRemote()
      apiClient?.disconnect()
      eventTracker.trackEventCastDisconnected()
    }
    currentItemId = null
    currentPlaylistId = null
    currentHostId = null
    setSelectedDevice(null)
    _apiClient = null
    sessionId = null
    routeId = null
    loaded = false

    // Returns the router to the local default route so the UI stops showing a cast route.
    mediaRouter.selectRoute(mediaRouter.defaultRoute)

    prefs.edit().putString(CAST_ROUTE_ID, "").putString(CAST_SESSION_ID, "").apply()
    announceDisconnectEvent()
  }


  fun addListener(listener: Listener): Boolean {
    return listeners.add(listener)
  }

  fun removeListener(listener: Listener): Boolean {
    return listeners.remove(listener)
  }

  /**
   * Skips notification while the player has no media status.
   */
  private fun announceMediaEvent() {
    for (x in listeners) {
      if (remoteMediaPlayer.mediaStatus != null) x.onMediaStatusChange(remoteMediaPlayer.mediaStatus!!)
    }
  }

  /**
   * Called from connectToRemote once the initial status request returns.
   */
  private fun announceConnectEvent() {
    for (x in listeners) {

      x.onConnected()
    }
  }

  private fun announceDisconnectEvent() {
    for (x in listeners) {
      x.onDisconnected()
    }
  }

  private fun announceMetadataEvent(videoId: String, playlistId: String, hostId: String) {
    for (x in listeners) {
      x.onMetadataChange(videoId, playlistId, hostId)
    }
  }

  /**
   * Only attaches the selector when casting is supported; otherwise the button keeps whatever
   * selector it had.
   */
  fun associateWithButton(castButton: MediaRouteButton) {

    if (isCastSupported) {
      NBCLog.d(TAG, "setupChromeCast")
      castButton.setRouteSelector(mediaRouteSelector)
    }
  }

  /**
   * Goes through the apiClient getter, so with a device selected this read can build the client.
   */
  val isConnected: Boolean
    get() = if (apiClient != null) apiClient!!.isConnected else false

  /**
   * Only PLAYER_STATE_PLAYING counts; paused, buffering, idle or missing status give false.
   */
  val isPlaying: Boolean
    get() {
      var isplaying = false
      if (isConnected) {
        val mediaStatus = remoteMediaPlayer.mediaStatus
        isplaying = if (mediaStatus == null) false else mediaStatus.playerState == MediaStatus.PLAYER_STATE_PLAYING
      }

      return isplaying
    }

  fun pauseVideo() {
    if (isConnected) {
      try {
        remoteMediaPlayer.pause(apiClient!!)

      } catch (e: Exception) {
        crashManager.reportNonfatal(e, "CastManager:pauseVideo")
      }

    }
  }

  fun resumeVideo() {
    if (isConnected) {
      try {
        remoteMediaPlayer.play(apiClient!!)

      } catch (e: Exception) {
        crashManager.reportNonfatal(e, "CastManager:resumeVideo")
      }

    }
  }

  /**
   * The target is stored before the seek so videoProgress reports it at once; e.g.
   * seekVideo(30000) makes videoProgress 30000 until status leaves buffering.
   */
  fun seekVideo(newposition: Long) {
    if (isConnected) {
      try {
        pendingSeekPosition = newposition.toInt()
        remoteMediaPlayer.seek(apiClient!!, newposition)

      } catch (e: Exception) {
        crashManager.reportNonfatal(e, "CastManager:seekVideo")
      }

    }
  }

  /**
   * Enabling activates ENGLISH_TRACK_ID, the id subtitleTracksForVideo gives the caption track;
   * disabling sends an empty array, which clears all active tracks.
   */
  fun setCaptionsEnabled(enabled: Boolean) {
    val connected = isConnected
    try {
      if (connected) {
        val trackIds = if (enabled) longArrayOf(ENGLISH_TRACK_ID.toLong()) else LongArray(0)
        remoteMediaPlayer.setActiveMediaTracks(apiClient!!, trackIds)
      }
    } catch (e: Exception) {
      crashManager.reportNonfatal(e, "CastManager:captions")
    }


  }

  /**
   * Adds delta to the current receiver volume clamped to 0..1, e.g. 0.98 + 0.05 becomes 1.0;
   * returns true only if both volume calls completed without exception.
   */
  fun changeVolume(delta: Double): Boolean {
    var success = false

    if (isConnected) {
      try {
        val newVolume = Math.min(1.0, Math.max(0.0, Cast.CastApi!!.getVolume(apiClient!!) + delta))
        Cast.CastApi!!.setVolume(apiClient!!, newVolume)
        success = true
      } catch (e: Exception) {
        crashManager.reportNonfatal(e, "CastManager:changeVolume")
      }

    }
    return success
  }

  /**
   * Steps of 0.05 on the 0..1 scale, so twenty presses cover the full range.
   */
  fun decreaseVolume(): Boolean {
    return changeVolume(-0.05)
  }

  fun increaseVolume(): Boolean {
    return changeVolume(0.05)
  }

  /**
   * The thumbnail URL comes from AIMSDataModel using the cast thumb size from resources. Title and
   * summary are repeated into the album fields, and the custom id keys carry the values the
   * metadata listener reads back.
   */
  internal fun mediaMetadataForVideo(vidItem: NewsItem, playlistId: String?, hostId: String?): MediaMetadata {
    val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

    if (vidItem.mainArt != null) {
      val mainArt = vidItem.mainArt
      val url = mainArt!!.url

      val aimsModel = AIMSDataModel(url)
      val uri = Uri.parse(aimsModel.buildUrl(application.resources.getInteger(R.integer.cast_thumb_width),
              application.resources.getInteger(R.integer.cast_thumb_height), AIMSDataModel.AIMSMode.SMART_T_CROP))


      metadata.addImage(WebImage(uri))
    }

    metadata.putString(MediaMetadata.KEY_TITLE, vidItem.title)
    metadata.putString(MediaMetadata.KEY_SUBTITLE, vidItem.summary.orEmpty())
    metadata.putString(MediaMetadata.KEY_ALBUM_TITLE, vidItem.title)
    metadata.putString(MediaMetadata.KEY_ALBUM_ARTIST, vidItem.summary.orEmpty())
    metadata.putString(MEDIA_METADATA_KEY_PLAYLIST_ID, playlistId.orEmpty())
    metadata.putString(MEDIA_METADATA_KEY_VIDEO_ID, vidItem.id)
    metadata.putString(MEDIA_METADATA_KEY_HOST_ID, hostId.orEmpty())

    return metadata
  }

  /**
   * Yields one English caption track pointing at the WebVTT link, or an empty list when the item
   * has no WebVTT link.
   */
  internal fun subtitleTracksForVideo(vidItem: NewsItem): List<MediaTrack> {


    val captionLinks = vidItem.captionLinks
    if (captionLinks?.webVtt == null) return emptyList()

    return listOf<MediaTrack>(MediaTrack.Builder(ENGLISH_TRACK_ID.toLong(),
            MediaTrack.TYPE_TEXT)
            .setName("English Subtitle")
            .setSubtype(MediaTrack.SUBTYPE_CAPTIONS)
            .setContentId(vidItem.captionLinks!!.webVtt)
            .setLanguage("en-US")
            .build())

  }

  /**
   * Truncates the player's stream duration to Int; 0 when not connected.
   */
  val videoDuration: Int
    get() {
      if (isConnected) {
        val duration = remoteMediaPlayer.streamDuration

        return duration.toInt()
      }
      return 0
    }

  // A pending seek target is reported until the player leaves the buffering state
  val videoProgress: Int
    get() = if (pendingSeekPosition >= 0) pendingSeekPosition
            else if (isConnected) remoteMediaPlayer.approximateStreamPosition.toInt() else 0

  /**
   * itemPosition must be a valid index into vidItems. The start position is converted to seconds,
   * e.g. 90500 ms becomes 90.5. A redirected HLS URL is loaded directly. Otherwise a high-res item
   * is fetched and used if it has a content source, else the redirected URL. Each path loads a
   * one-item queue, and on success applies the caption preference, tracks the video and appends
   * the remaining items.
   */
  fun launchVideoOnRemote(vidItems: List<NBCVideoInfo>, playlistId: String, hostId: String, itemPosition: Int, playbackStartPosMs: Long) {
    val initialItem = vidItems[itemPosition]
    val vidItem = initialItem.videoItem

    val mediaMetadata = mediaMetadataForVideo(vidItem, playlistId, hostId)

    val tracks = subtitleTracksForVideo(vidItem)

    val startTime = playbackStartPosMs / 1000.0
    // Cleared up front so loaded stays false until this load succeeds.
    loaded = false


    NetworkUtils.rxGetRedirectedUrl(vidItem.contentSrc)
        .observeOn(Schedulers.io()).subscribe(ReportErrorObserver<String>("CastManager: launchVideoOnRemote", { it: String ->

          val url = vidItem.contentSrc
          NBCLog.i(TAG, "Launch url original: " + url)
          NBCLog.i(TAG, "Launch url redirected: " + it)

          if (Uri.parse(it).isHlsStream) {
            NBCLog.i(TAG, "Launch HLS: " + it)


            val media = getMediaInfo(it, MediaUtil.MediaType.HLS.getMimeType(), mediaMetadata,
                tracks)
            val firstQueueItem = MediaQueueItem.Builder(media).setAutoplay(true).setStartTime(startTime).build()


            remoteMediaPlayer.queueLoad(apiClient!!, arrayOf(firstQueueItem), 0,
                MediaStatus.REPEAT_MODE_REPEAT_OFF, null)
                .setResultCallback(object : ResultCallback<RemoteMediaPlayer.MediaChannelResult> {
                  override fun onResult(result: RemoteMediaPlayer.MediaChannelResult) {
                    if (result.getStatus().isSuccess()) {
                      loaded = true
                      setCaptionsEnabled(prefs.getBoolean(VIDEO_CAPTIONS_PREF, false))
                      eventTracker.trackEventCastedVideo(mediaMetadata.getString(MEDIA_METADATA_KEY_VIDEO_ID))
                      loadQueueItems(vidItems, itemPosition, playlistId, hostId)
                    }

                  }
                })

          }
          else {

            // onErrorReturn turns a failed lookup into null, which sends the launch down the SD
            // branch.
            getHighResVideoNewsItem(vidItem.id).onErrorReturn(LogAndReturnNull("CastManager: getHighResVideoNewsItem")).observeOn(Schedulers.io()).subscribe(ReportErrorObserver("CastManager: launchVideoOnRemote", { vidItemHiRes ->
              if (vidItemHiRes != null && !TextUtils.isEmpty(vidItemHiRes.contentSrc)) {
                NBCLog.i(TAG, "Fetched video by url: " + vidItemHiRes.id)


                val hiResUrl = NetworkUtils.getRedirectedUrl(vidItemHiRes.contentSrc)

                NBCLog.i(TAG, "Launch HD mp4: " + hiResUrl)

              launchMP4Video(startTime, mediaMetadata, hiResUrl, tracks, vidItems, playlistId, hostId, itemPosition)

              }
              else {
                NBCLog.i(TAG, "Launch SD mp4: " + it)

                launchMP4Video(startTime, mediaMetadata, it, tracks, vidItems, playlistId, hostId, itemPosition)
              }

            }))

          }
        }))

  }

  /**
   * Loads videoUrl as a one-item MP4 queue with autoplay from startTime; success handling matches
   * the HLS path.
   */
  internal fun launchMP4Video(startTime: Double, mediaMetadata: MediaMetadata?, videoUrl: String, tracks: List<MediaTrack>?, vidItems: List<NBCVideoInfo>, playlistId: String?, hostId: String?, itemPosition: Int) {
    NetworkUtils.rxGetRedirectedUrl(videoUrl)
        .observeOn(Schedulers.io()).subscribe(ReportErrorObserver("CastManager: launchMP4Video", {

          val media = getMediaInfo(videoUrl, MediaUtil.MediaType.MP4.getMimeType(), mediaMetadata, tracks)
          val firstQueueItem = MediaQueueItem.Builder(media).setAutoplay(true).setStartTime(startTime).build()


          remoteMediaPlayer.queueLoad(apiClient!!, arrayOf(firstQueueItem), 0,
              MediaStatus.REPEAT_MODE_REPEAT_OFF, null)
              .setResultCallback(object : ResultCallback<RemoteMediaPlayer.MediaChannelResult> {
                override fun onResult(result: RemoteMediaPlayer.MediaChannelResult) {
                  if (result.getStatus().isSuccess()) {
                    loaded = true
                    setCaptionsEnabled(prefs.getBoolean(VIDEO_CAPTIONS_PREF, false))
                    eventTracker.trackEventCastedVideo(mediaMetadata!!.getString(MEDIA_METADATA_KEY_VIDEO_ID))
                    loadQueueItems(vidItems, itemPosition, playlistId, hostId)
                  }

                }
              })
        }))
  }

  /**
   * Queues every item after itemPosition, so itemPosition must be a valid index. Each is built on
   * an io thread, with blocking redirect lookups, and appended as it is emitted. concatMap keeps
   * playlist order.
   */
  internal fun loadQueueItems(vidItems: List<NBCVideoInfo>, itemPosition: Int, playlistId: String?, hostId: String?) {

    Observable.from(vidItems.subList(itemPosition+1, vidItems.size))
        .observeOn(Schedulers.io())
        .concatMap(object: Func1<NBCVideoInfo, Observable<MediaQueueItem>>{
          override fun call(it: NBCVideoInfo): Observable<MediaQueueItem> {

            val vidItem = it.videoItem
            val mediaMetadata = mediaMetadataForVideo(vidItem, playlistId, hostId)
            val tracks = subtitleTracksForVideo(vidItem)

            val url = vidItem.contentSrc
            val redirectedUrl = NetworkUtils.getRedirectedUrl(url)
            NBCLog.i(TAG, "Load url original: " + url)
            NBCLog.i(TAG, "Load url redirected: " + redirectedUrl)

            // HLS items go straight into the queue; other items try the high-res lookup and fall
            // back to the redirected SD URL when it returns null.
            if (Uri.parse(redirectedUrl).isHlsStream) {
              NBCLog.i(TAG, "Load HLS " + redirectedUrl)

              val media = getMediaInfo(redirectedUrl, MediaUtil.MediaType.HLS.getMimeType(), mediaMetadata,
                  tracks)

              // Queued items have no start time, so each follows the first item from its
              // beginning.
              return Observable.just(MediaQueueItem.Builder(media).setAutoplay(true).build())
            }
            else {

              return getHighResVideoNewsItem(vidItem.id).observeOn(Schedulers.io())
                  .map(object : Func1<NewsItem?, MediaQueueItem> {
                    override fun call(it: NewsItem?): MediaQueueItem? {
                      if (it != null) {
                        NBCLog.i(TAG, "Fetched video by url: " + it.id)

                        val hiResUrl = NetworkUtils.getRedirectedUrl(it.contentSrc)
                        NBCLog.i(TAG, "Load HD mp4 " + hiResUrl)

                        val mediaHiRes = getMediaInfo(hiResUrl, MediaUtil.MediaType.MP4.getMimeType(), mediaMetadata, tracks)
                        return MediaQueueItem.Builder(mediaHiRes).setAutoplay(true).build()
                      }
                      else {
                        NBCLog.i(TAG, "Load SD mp4 " + redirectedUrl)

                        val mediaSdRes = getMediaInfo(redirectedUrl, MediaUtil.MediaType.MP4.getMimeType(), mediaMetadata, tracks)
                        return MediaQueueItem.Builder(mediaSdRes).setAutoplay(true).build()

                      }

                    }
                  })
            }
          }
        })
        .subscribe(ReportErrorObserver<MediaQueueItem>("CastManager: populatequeue", {

          // Each built item is appended to the end of the receiver queue with empty custom data.
          remoteMediaPlayer.queueAppendItem(apiClient!!, it, JSONObject())

        }))

  }

  /**
   * Every item is marked as a buffered stream; tracks are set only when a list is given.
   */
  internal fun getMediaInfo(url: String, mimeType: String, mediaMetadata: MediaMetadata?, mediaTracks: List<MediaTrack>?): MediaInfo {
    val builder = MediaInfo.Builder(url).setContentType(mimeType).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(mediaMetadata)
    if (mediaTracks != null) builder.setMediaTracks(mediaTracks)

    return builder.build()
  }

  companion object {

    private val TAG = "CastManager"
  }

}
