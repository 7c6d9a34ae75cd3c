/*
 * Runs background audio playback as a media browser service built around an ExoPlayer-backed
 * player, a media session and a notification updater. Notification actions arrive through
 * onStartCommand, and Cast events arrive through castListener. Both are routed into the session
 * callback, setUpPlayback or tearDownPlayback, which request or abandon audio focus, move the
 * service in and out of the foreground and toggle whether the session is active. The current
 * stream is re-read from the model store on every getAudioData call, and that call also stops
 * local playback when the guide id changes. onCreate must build the player, session and updater
 * before any lateinit field is touched, and onDestroy releases them.
 */
package com.cylara.utils

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.Toast

import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer

import com.google.android.gms.cast.MediaStatus
import com.cylara.R
import com.cylara.analytics.AdobeAnalyticsComponent
import com.cylara.analytics.AudioPlayerAnalytics
import com.cylara.analytics.MediaScreen
import com.cylara.chromecast.CastManager
import com.cylara.composables.audiostreams.data.ReporterTriggers
import com.cylara.composables.audiostreams.data.TuneInPreriodicReporter
import com.cylara.composables.audiostreams.data.TuneInPreriodicReporterImpl
import com.cylara.composables.audiostreams.ui.models.toAudioData
import com.cylara.injection.AppModule
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.NBCLog
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.NBCAudioInfo
import com.cylara.network.ConnectivityHelper
import com.cylara.video.NBCExoPlayer
import com.cylara.video.playbackmarker.PlaybackMarkerManager

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.android.ext.android.inject

import rx.Subscription

import java.util.NoSuchElementException

class AudioService : androidx.media.MediaBrowserServiceCompat() {
    /**
     * Resolved lazily from Koin on first access, so none of these are looked up before the service
     * is created.
     */
    private val connectivityHelper by inject<ConnectivityHelper>()
    private val userIdUtils by inject<UserIdUtils>()
    private val modelStore by inject<ModelStore>()

    /**
     * Holds only the one-minute transient-loss runnable; each focus change, abandonAudioFocus and
     * a guide change clear it with removeCallbacksAndMessages(null).
     */
    private val transientLossHandler = Handler(Looper.getMainLooper())
    /**
     * Carries the one-second delayed notification cancel posted on dismissal; onDestroy clears it
     * so the delayed cancel cannot run after teardown.
     */
    private val dismissNotificationHandler = Handler(Looper.getMainLooper())
    internal lateinit var mediaSession: MediaSessionCompat
    /**
     * The last focus request, kept so abandonAudioFocus can release exactly that request; null
     * means there is nothing to abandon.
     */
    private var audioFocusRequest: AudioFocusRequest? = null
    private var audioFocusRequestCompat: AudioFocusRequestCompat? = null
    /**
     * Armed by a delayed focus grant or a transient loss; AUDIOFOCUS_GAIN only restores volume or
     * resumes while this is true, and then clears it.
     */
    internal var handleFocusGain = false

    private val tuneInReporter: TuneInPreriodicReporter by lazy {
        TuneInPreriodicReporterImpl(userIdUtils)
    }

    /** When set, the next teardown keeps audio focus instead of abandoning it */
    internal var skipAbandonFocusOnTransientLoss = false

    private val castManager by inject<CastManager>()
    private val crashManager by inject<CrashManager>()

    // region State management
    private val playheadUpdateHandler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every 1000 ms even while paused, so the loop keeps running until
     * stopPlayheadUpdates removes it; it only pushes PLAYING state while the player is playing.
     */
    private val playheadUpdateRunnable = object : Runnable {
        override fun run() {
            if (audioPlayer.isPlaying) {
                val position = audioPlayer.currentPosition
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, position)
            }
            playheadUpdateHandler.postDelayed(this, 1000) // update every second
        }
    }

    // endregion

    internal lateinit var audioPlayer: NBCExoPlayer

    /**
     * Built in initUpdater after the session exists, because the updater takes the session as its
     * first argument.
     */
    internal lateinit var updater: MediaMetadataStateUpdater

    /**
     * Constructed with the service so it can call back into it, and registered on the session in
     * initMediaSession.
     */
    internal val mediaSessionCallback: MediaSessionCallback = MediaSessionCallback(this)

    /**
     * Registered in onCreate and removed in onDestroy, so Cast events only reach a fully
     * initialised service.
     */
    private val castListener = object : CastManager.Listener {
        override fun onConnected() {
            // Resume audio playback immediately after route change
            if (!getAudioData().audioInfo.streamUrl.isNullOrEmpty() && isUiVisible) {
                mediaSessionCallback.onPlayFromUri(
                    Uri.parse(getAudioData().audioInfo.streamUrl ?: ""),
                    null
                )
                AppModule.eventTracker.trackActionAudioUnload()
            }
        }

        override fun onDisconnected() {
            castManager.stopPlayback()
        }

        override fun onMediaStatusChange(status: MediaStatus) {
            NBCLog.v(
                "AUDIO_SERVICE",
                "Cast state: ${status.playerState}. Is playing audio stream: ${castManager.isPlayingAudioStream}"
            )

            // Mirrors the remote player into the local session. The isActive checks make repeated
            // status updates with the same state a no-op. Paused or idle tears down only an active
            // session, buffering or playing sets up only an inactive one, and all other states are
            // ignored.
            when (status.playerState) {
                MediaStatus.PLAYER_STATE_PAUSED,
                MediaStatus.PLAYER_STATE_IDLE -> {
                    if (mediaSession.isActive) {
                        tearDownPlayback()
                    }
                }

                MediaStatus.PLAYER_STATE_BUFFERING,
                MediaStatus.PLAYER_STATE_PLAYING -> {
                    if (!mediaSession.isActive) {
                        updateNotificationWithNewSession()
                        setUpPlayback()
                    }
                }
            }
        }

        override fun onMetadataChange(videoId: String?, playlistId: String?, hostId: String?) {
            NBCLog.v("AUDIO_SERVICE", "Cast metadata change: $videoId, $playlistId, $hostId")

            // Stop the service when the cast media no longer matches the current stream.
            if (videoId != getAudioData().audioInfo.streamUrl) {
                stopSelf()
            }
        }
    }

    /**
     * Set in setUpPlayback and read in onDestroy to decide whether to publish the destroyed state;
     * cleared there and by the dismissal delay.
     */
    private var hasUserStartedAudio = false

    /**
     * Chooses between STOP_FOREGROUND_REMOVE and STOP_FOREGROUND_DETACH in tearDownPlayback.
     */
    internal var isNotificationDismissed = false

    /**
     * Set in onTaskRemoved so that onDestroy also cancels the updater's notification; cleared once
     * it has been consumed.
     */
    private var wasTaskRemoved = false

    /** Contains last observed audio guide id */
    private var previousGuideId: String? = null

    /**
     * Cleared whenever the guide id changes and whenever the podcast marker is reset.
     */
    internal var isRestored: Boolean = false

    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        // If casting, abandon all local focus operations
        if (castManager.isConnected) return@OnAudioFocusChangeListener

        when (focusChange) {
            // Permanent loss: the pending transient timer is dropped and playback is stopped
            // through the session callback.
            AudioManager.AUDIOFOCUS_LOSS -> {
                NBCLog.v("AUDIO_SERVICE", "Audio focus loss")
                transientLossHandler.removeCallbacksAndMessages(null)
                mediaSessionCallback.onStop()
            }

            // The player is muted rather than paused, so the stream keeps running. handleFocusGain
            // lets the next gain undo the mute, and TransientLossRunnable fires if the loss lasts
            // 60,000 ms.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                NBCLog.v("AUDIO_SERVICE", "Audio focus loss transient")
                transientLossHandler.removeCallbacksAndMessages(null)
                handleFocusGain = true
                audioPlayer.volume = 0.0f

                // Handle a transient loss that lasts longer than a minute
                transientLossHandler.postDelayed(
                    TransientLossRunnable(this),
                    TimeUnit.MINUTES.toMillis(1L)
                )
            }

            // Only acts when a delayed grant or a transient loss armed handleFocusGain. Below API
            // 31, a player that is not playing is restarted from the stream URL, and Uri.parse("")
            // is used when there is no URL. Volume always returns to 1.0.
            AudioManager.AUDIOFOCUS_GAIN -> {
                NBCLog.v("AUDIO_SERVICE", "Audio focus gain")
                transientLossHandler.removeCallbacksAndMessages(null)
                if (handleFocusGain) {
                    handleFocusGain = false
                    if (!audioPlayer.isPlaying && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        mediaSessionCallback.onPlayFromUri(
                            Uri.parse(getAudioData().audioInfo.streamUrl ?: ""),
                            null
                        )
                    }
                    audioPlayer.volume = 1.0f
                }
            }
        }
    }

    /**
     * Posted on the event bus by endedListener when a stream finishes.
     */
    object AudioPlaybackEnded

    /**
     * Received by the onEventMainThread handler below, which stops playback and cancels the
     * notification.
     */
    class DismissNotificationEvent

    class StateChangedEvent(@PlaybackStateCompat.State val playbackState: Int)

    /**
     * Received by onEventMainThread to update isUiVisible.
     */
    class AudioUiVisibilityChangedEvent(val isVisible: Boolean)

    // region Service Overrides
    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): BrowserRoot? {
        /**
         * Only this app's own package gets a root; returning null for any other caller refuses its
         * browser connection.
         */
        return if (clientPackageName == packageName) {
            BrowserRoot(getString(R.string.app_name), null)
        } else {
            null
        }
    }

    override fun onLoadChildren(
        parentId: String,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        // No browsable children are offered, so every parent gets a null result.
        result.sendResult(null)
    }

    /**
     * Order matters: the updater needs mediaSession, and the session callback expects the player
     * to already exist.
     */
    override fun onCreate() {
        super.onCreate()
        NBCLog.v("AUDIO_SERVICE", "Audio service create")
        AppModule.eventBus.register(this)
        castManager.addListener(castListener)
        initAudioPlayer()
        initMediaSession()
        initUpdater()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NBCLog.v("AUDIO_SERVICE", "Service onStartCommand ${intent?.action}")
        // Routes notification actions into the session callback. ACTION_CLOSE is treated as task
        // removal, which tears down and stops the service; null or other actions only fall
        // through. START_NOT_STICKY keeps the system from recreating the service after it is
        // killed.
        when (intent?.action) {
            ACTION_PLAY -> mediaSessionCallback.onPlay()
            ACTION_PAUSE -> mediaSessionCallback.onPause()
            ACTION_STOP -> mediaSessionCallback.onStop()
            ACTION_CLOSE -> onTaskRemoved(null)
        }
        super.onStartCommand(intent, flags, startId)
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        NBCLog.v("AUDIO_SERVICE", "Audio service onTaskRemoved")
        // Teardown runs before stopSelf, and the flag tells onDestroy to also cancel the
        // notification.
        tearDownPlayback()
        wasTaskRemoved = true
        stopSelf()
    }

    override fun onDestroy() {
        super.onDestroy()
        NBCLog.v("AUDIO_SERVICE", "Audio service onDestroy")

        AppModule.eventBus.unregister(this)

        // The destroyed state is published only on API 33+ and only if the user actually started
        // audio.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && hasUserStartedAudio) {
            updater.setState(MediaMetadataStateUpdater.PLAYBACK_STATE_DESTROYED)
        }
        hasUserStartedAudio = false // Reset value for next time

        if (wasTaskRemoved) {
            wasTaskRemoved = false
            updater.cancel() // Correctly clear notification
        }

        // Stops the pending call, the playhead loop and focus before releasing the player and
        // session they depend on.
        cancelCall()
        stopPlayheadUpdates()
        abandonAudioFocus()

        audioPlayer.release()
        mediaSession.release()
        castManager.removeListener(castListener)

        tuneInReporter.destroy()
        dismissNotificationHandler.removeCallbacksAndMessages(null)
    }
    // endregion

    private fun updatePlaybackState(
        @PlaybackStateCompat.State state: Int,
        position: Long = audioPlayer.currentPosition
    ) {
        // Advertises play, pause and seek, with speed 1.0 so session clients can extrapolate the
        // position from the reported one.
        val playbackState = PlaybackStateCompat.Builder()
            .setActions(
                PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_SEEK_TO
            )
            .setState(state, position, 1.0f)
            .build()
        mediaSession.setPlaybackState(playbackState)
    }

    private fun initAudioPlayer() {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
            .build()

        // The false flag keeps ExoPlayer from handling audio focus itself; the service does that
        // through requestAudioFocus and audioFocusListener.
        val player = ExoPlayer.Builder(this)
            .setAudioAttributes(audioAttributes, false)
            .build()
        
        audioPlayer = NBCExoPlayer(player)

        // Wires the player's state callbacks into the updater and the session callback.
        audioPlayer.playerListener.apply {
            errorListener = PlayerErrorListener(this@AudioService)
            idleListener = {
                updater.clearStatus()
            }
            bufferingListener = {
                updater.setState(PlaybackStateCompat.STATE_CONNECTING, audioPlayer.currentPosition)
            }
            // A ready player that is not set to play keeps its cleared status instead of reporting
            // PLAYING.
            readyListener = {
                mediaSessionCallback.readyListener.invoke()
                updater.clearStatus()
                if (audioPlayer.playWhenReady) {
                    updater.setState(PlaybackStateCompat.STATE_PLAYING, audioPlayer.currentPosition)
                }
            }
            // On completion, status is cleared, the end is tracked and posted as
            // AudioPlaybackEnded, and the podcast marker is reset so the next start begins at
            // zero.
            endedListener = {
                updater.clearStatus()
                AppModule.eventTracker.trackActionAudioComplete()
                AppModule.eventBus.post(AudioPlaybackEnded)
                resetPodcastMarker()
            }
        }
    }
    
    /**
     * Only applies to podcast audio; the marker is keyed by programTitle, or by an empty title
     * when that is null.
     */
    internal fun resetPodcastMarker() {
        doWithPodcast {
            isRestored = false
            PlaybackMarkerManager.resetMarker(
                this@AudioService.applicationContext,
                getAudioData().programTitle.orEmpty()
            )
        }
    }

    private inline fun doWithPodcast(action: () -> Unit) {
        // podcastAudio is nullable, so comparing with true treats null the same as false.
        if (getAudioData().podcastAudio == true)
            action()
    }

    private fun initMediaSession() {
        mediaSession = MediaSessionCompat(this, "AUDIO_SERVICE")
        mediaSession.setCallback(mediaSessionCallback)
        // Publishing the token lets browser clients connect to this session.
        sessionToken = mediaSession.sessionToken
        NBCLog.v("AUDIO_SERVICE", "Audio sessiontoken $sessionToken")
    }

    private fun initUpdater() {
        val updaterCloseIntent = Intent(applicationContext, AudioService::class.java).apply {
            action = ACTION_CLOSE
        }
        // Request code 1 targets this service with ACTION_CLOSE, which onStartCommand turns into
        // task removal.
        val updaterClosePendingIntent = PendingIntent.getService(
            applicationContext,
            1,
            updaterCloseIntent,
            ActivityStarter.getCompatPendingIntentFlags(0)
        )
        val activityIntent = ActivityStarter.getMainActivityIntent(applicationContext)
            .apply {
                putExtra("internal_intent", true)
                putExtra(NOTIFICATION_LAUNCH_AUDIO, true)
            }
        // Request code 0 opens the main activity; FLAG_UPDATE_CURRENT replaces the extras on an
        // existing matching PendingIntent.
        val contentIntent = PendingIntent.getActivity(
            this,
            0,
            activityIntent,
            ActivityStarter.getCompatPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
        )
        updater = MediaMetadataStateUpdater(
            mediaSession,
            updaterClosePendingIntent,
            contentIntent
        )
    }

    /**
     * Handles player errors. Local ExoPlaybackException errors restart the stream if more than
     * 10,000 ms have played and otherwise stop it: a failure at 12,000 ms restarts, while one at
     * 4,000 ms stops and clears the items. With no active network, a toast and an error state
     * follow whether or not Cast is connected. Any other exception type only sets the error state.
     */
    internal fun handleError(e: PlaybackException) {
        NBCLog.e("AUDIO_SERVICE", "ExoPlayerListener::onError(error = ${e::class.java.simpleName}[${e.message}])", e)

        if (getAudioData().isTuneIn) {
            tuneInReporter.trigger(ReporterTriggers.FailedToLoad(getAudioData().audioInfo.guideId))
        }

        crashManager.reportNonfatal(e, "exoplayerListener:onError")
        if (e is ExoPlaybackException) {
            // If casting, don't continue with local playback routines
            if (!castManager.isConnected) {
                // If it has played for more than 10 secs, restart the stream
                if (audioPlayer.currentPosition > MINIMUM_ERROR_PLAYBACK_DURATION_MS) {
                    mediaSessionCallback.onPlayFromUri(
                        Uri.parse(getAudioData().audioInfo.streamUrl ?: ""),
                        null
                    )
                } else {
                    stopAudioPlayerPlayback()
                }
            }
            if (connectivityHelper.getActiveNetworkInfo() == null) {
                Toast.makeText(
                    this@AudioService,
                    R.string.network_failure_audio,
                    Toast.LENGTH_LONG
                ).show()
                updater.setState(PlaybackStateCompat.STATE_ERROR, errorMessage = getString(R.string.network_failure_audio))
            }
        } else {
            updater.setState(
                PlaybackStateCompat.STATE_ERROR,
                errorMessage = getString(R.string.network_failure_audio)
            )
        }
    }

    private fun startForeground(notification: Notification?) {
        // API 29+ declares the media playback foreground type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    /**
     * Prepares for playback. A delayed focus grant arms handleFocusGain so the later gain resumes;
     * granted or failed requests both carry on. While casting, the service is only started and
     * does not enter the foreground. Locally, startForeground follows the foreground start right
     * away with a simple notification.
     */
    internal fun setUpPlayback() {
        if (requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
            handleFocusGain = true
        }

        val intent = Intent(applicationContext, AudioService::class.java)
        if (castManager.isConnected) {
            startService(intent)
        } else {
            ContextCompat.startForegroundService(this, intent)
            startForeground(updater.buildSimpleNotification())
        }

        if (getAudioData().isTuneIn) {
            getAudioData().audioInfo.guideId?.let {
                tuneInReporter.trigger(ReporterTriggers.Start(it))
            }
        }

        // Analytics for session start are sent only for local playback.
        mediaSession.isActive = true
        if (!castManager.isConnected) {
            with(AppModule.eventTracker) {
                updateAdobePlayerName(AdobeAnalyticsComponent.PlayerName.EXOPLAYER)
                trackActionAudioSessionStart(audioAnalytics)
            }
        }

        // For Android 13+. User has started the audio with a play action.
        hasUserStartedAudio = true
    }

    /**
     * Builds a new request on every call and overwrites the stored one, so abandonAudioFocus
     * releases only the latest request. Delayed gain is accepted, and
     * setWillPauseWhenDucked(false) lets the system duck the audio instead of notifying the
     * listener.
     */
    @Synchronized
    private fun requestAudioFocus(): Int {
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager

        val audioAttributes = android.media.AudioAttributes.Builder()
            .setUsage(android.media.AudioAttributes.USAGE_MEDIA)
            .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).apply {
            setAudioAttributes(audioAttributes)
            setOnAudioFocusChangeListener(this@AudioService.audioFocusListener)
            setAcceptsDelayedFocusGain(true)
            setWillPauseWhenDucked(false)
        }.build()

        audioFocusRequest = request
        return audioManager.requestAudioFocus(request)
    }

    /**
     * Nulling each stored request after releasing it makes a second call a no-op apart from
     * clearing the timer.
     */
    private fun abandonAudioFocus() {
        transientLossHandler.removeCallbacksAndMessages(null)
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        audioFocusRequest?.let {
            audioManager.abandonAudioFocusRequest(it)
            audioFocusRequest = null
        }
        audioFocusRequestCompat?.let {
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, it)
            audioFocusRequestCompat = null
        }
    }

    /**
     * Teardown runs first, and then the player is stopped and emptied, so a later play needs a new
     * media item.
     */
    internal fun stopAudioPlayerPlayback() {
        tearDownPlayback()
        audioPlayer.stop()
        audioPlayer.clearMediaItems()
    }

    /**
     * The paused state is published before pausing; focus and foreground status are left
     * unchanged.
     */
    internal fun pauseAudioPlayback() {
        updater.setState(PlaybackStateCompat.STATE_PAUSED, audioPlayer.currentPosition)
        AppModule.eventTracker.trackActionAudioPause()
        audioPlayer.pause()
    }

    /**
     * Ends a playback session. It reports the stop, keeps or abandons focus, deactivates the
     * session, halts playhead updates and publishes STOPPED. When the notification was not
     * dismissed, DETACH leaves it visible while the service stops being foreground.
     */
    private fun tearDownPlayback() {
        if (getAudioData().isTuneIn) {
            tuneInReporter.trigger(ReporterTriggers.Stop(getAudioData().audioInfo.guideId))
        }

        if (!skipAbandonFocusOnTransientLoss) {
            abandonAudioFocus()
        }
        skipAbandonFocusOnTransientLoss = false
        mediaSession.isActive = false
        stopPlayheadUpdates()
        updater.setState(PlaybackStateCompat.STATE_STOPPED)
        val removeNotification = if (isNotificationDismissed) {
            STOP_FOREGROUND_REMOVE
        } else {
            STOP_FOREGROUND_DETACH
        }

        @Suppress("DEPRECATION")
        stopForeground(removeNotification)

        if (!castManager.isConnected) {
            AppModule.eventTracker.trackActionAudioUnload()
        }
    }

    // region Interpret Extras and Datastore
    @Keep
    data class AudioData(
        val audioInfo: NBCAudioInfo,
        val fullScreenImage: String?,
        val controllerImage: String?,
        var programTitle: String?,
        var isTuneIn: Boolean = false,
        var podcastAudio: Boolean? = false
    ) {
        companion object {
            /**
             * Fallback when the store has no stream; its null stream URL and guide id make callers
             * skip playback.
             */
            val empty = AudioData(
                audioInfo = NBCAudioInfo(null, null, null, null, null, emptyMap(), emptyMap(), null),
                fullScreenImage = null,
                controllerImage = null,
                programTitle = null
            )
        }
    }

    /**
     * Reads the store on every call and detects guide changes as a side effect. Example:
     * previousGuideId "A" and a store guide of "B" records "B" and clears isRestored; if the
     * session is active and not casting, it also drops the transient timer, disarms focus gain and
     * stops the player if it is playing.
     */
    internal fun getAudioData(): AudioData {
        val audio = modelStore.getAudioStream()?.toAudioData() ?: AudioData.empty
        if (previousGuideId != audio.audioInfo.guideId) {
            previousGuideId = audio.audioInfo.guideId
            isRestored = false
            if (mediaSession.isActive && !castManager.isConnected) {
                transientLossHandler.removeCallbacksAndMessages(null)
                handleFocusGain = false
                if (audioPlayer.isPlaying) {
                    stopAudioPlayerPlayback()
                }
            }
        }
        return audio
    }
    // endregion

    private val audioAnalytics = object : AudioPlayerAnalytics {
        override fun getAudioInfo() = getAudioData().audioInfo
        override fun getProgress() = audioPlayer.currentPosition
        override fun getPlayerName() = "Exoplayer"
        override fun getMediaScreen(): MediaScreen {
            // Counts fewer than one running activity as background.
            return if (AppModule.application.getRunningActivities() < 1) {
                MediaScreen.BACKGROUND
            } else {
            MediaScreen.FOREGROUND
        }
        }
    }

    /**
     * The first tick runs immediately, and later ticks follow every second.
     */
    internal fun startPlayheadUpdates() {
        playheadUpdateHandler.post(playheadUpdateRunnable)
    }

    private fun stopPlayheadUpdates() {
        playheadUpdateHandler.removeCallbacks(playheadUpdateRunnable)
    }

    class MediaPlayerException(val what: Int, val extra: Int) : Exception() {
        /**
         * Built from the two codes, for example what=1 and extra=-1004 gives
         * "MediaPlayerException(what=1, extra=-1004)".
         */
        override val message: String = "MediaPlayerException(what=$what, extra=$extra)"
    }

    fun onEventMainThread(event: AudioUiVisibilityChangedEvent) {
        isUiVisible = event.isVisible
    }

    private var isUiVisible = false

    companion object {
        const val NOTIFICATION_ID = 723872

        const val ACTION_NONE = "action_none"
        const val ACTION_PLAY = "action_play"
        const val ACTION_PAUSE = "action_pause"
        const val ACTION_STOP = "action_stop"
        const val ACTION_CLOSE = "action_close"

        const val NOTIFICATION_GROUP = "audio_notifications"
        const val NOTIFICATION_LAUNCH_AUDIO = "launch_audio"

        /**
         * Ten seconds, compared with currentPosition in handleError.
         */
        const val MINIMUM_ERROR_PLAYBACK_DURATION_MS = 10_000
    }

    /**
     * Cancelled through cancelCall in onDestroy and on notification dismissal.
     */
    internal var subscription: Subscription? = null

    /**
     * Reads the saved marker on IO. A missing marker throws NoSuchElementException, which is
     * logged and leaves the position at 0.0. Only a positive position is applied, and it is
     * applied on Main.
     */
    internal fun getCurrentPosition(scope: CoroutineScope, mediaID: String) {
        scope.launch(Dispatchers.IO) {
            var position = 0.0
            try {
                position = PlaybackMarkerManager.getMarker(applicationContext, mediaID).time
            } catch (ex: NoSuchElementException) {
                NBCLog.d("AUDIO_SERVICE", ex.message.toString())
            }

            if (position > 0) {
                // Apply the restored position on the main thread
                withContext(Dispatchers.Main) {
                    currentPositionUpdate(this@AudioService, position, mediaID)
                }
            }
        }
    }

    internal fun saveCurrentPosition(scope: CoroutineScope, mediaID: String) {
        // Captured before the launch so the player is read on the caller's thread, not on an IO
        // thread.
        val currentPosition = audioPlayer.currentPosition.toDouble()

        scope.launch(Dispatchers.IO) {
            PlaybackMarkerManager.setMarker(this@AudioService.applicationContext, mediaID, currentPosition)
        }
    }

    /**
     * Uses controllerImage and falls back to fullScreenImage. It posts under NOTIFICATION_ID, the
     * same id used by startForeground, so it replaces the foreground notification.
     */
    internal fun updateNotificationWithNewSession() {
        val title = getAudioData().audioInfo.title
        val programTitle = getAudioData().programTitle
        val runtime = getAudioData().audioInfo.duration
        val image = getAudioData().controllerImage
        updater.newSession(title, programTitle, image ?: getAudioData().fullScreenImage, runtime) { notification: Notification ->
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(
                NOTIFICATION_ID,
                notification
            )
        }
    }

    private fun cancelCall() {
        // Unsubscribes only when a subscription exists and is still active.
        if (subscription != null && !subscription!!.isUnsubscribed) {
            subscription!!.unsubscribe()
        }
    }

    /**
     * Marks the notification as dismissed so that tearDownPlayback removes it rather than
     * detaching it, then stops playback. After 1,000 ms it clears hasUserStartedAudio and cancels
     * the updater's notification.
     */
    fun onEventMainThread(event: DismissNotificationEvent) {
        isNotificationDismissed = true
        cancelCall()
        stopAudioPlayerPlayback()

        dismissNotificationHandler.postDelayed({
            hasUserStartedAudio = false
            updater.cancel()
        }, TimeUnit.SECONDS.toMillis(1))
    }
}
