/*
 * Runs live-radio and podcast audio as a media browser service, driving an ExoPlayer wrapper, a
 * media session and a notification updater, and handing playback to a cast device when one is
 * connected. Notification intents, media session callbacks, cast events and audio focus changes
 * all end up in onPlay or onPlayFromUri on the way in and in tearDownPlayback on the way out. For
 * live streams, playing takes two passes: onPlay resolves and loads the stream URL, and the
 * player's ready listener calls onPlay again to activate the session and start sound. Shared flags
 * carry state between the focus listener, teardown and onDestroy.
 */
package com.cylara.utils

import android.app.Notification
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
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import com.google.android.gms.cast.MediaStatus
import com.cylara.R
import com.cylara.analytics.AdobeAnalyticsComponent
import com.cylara.analytics.AudioPlayerAnalytics
import com.cylara.analytics.MediaScreen
import com.cylara.chromecast.CastManager
import com.cylara.composables.listentab.data.ReporterTriggers
import com.cylara.composables.listentab.data.TuneInPreriodicReporter
import com.cylara.composables.listentab.data.TuneInPreriodicReporterImpl
import com.cylara.composables.listentab.ui.models.toLiveAudioData
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.NBCAudioInfo
import com.cylara.video.NBCExoPlayer
import java.util.concurrent.TimeUnit
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * The lateinit player, session and updater are assigned in onCreate, so nothing may read them
 * before it runs.
 */
class LiveAudioService : MediaBrowserServiceCompat() {
    private var audioFocusRequestCompat: AudioFocusRequestCompat? = null
    lateinit var audioPlayer: NBCExoPlayer
    private var audioFocusRequest: AudioFocusRequest? = null
    /**
     * Set from AudioUiVisibilityChangedEvent; a new cast connection moves the stream to the remote
     * device only while this is true.
     */
    private var isUiVisible = false
    /**
     * Set by onTaskRemoved so that onDestroy also cancels the updater's notification.
     */
    private var wasTaskRemoved = false
    /**
     * The guide id last seen by the audioData getter while the session was active; a different id
     * stops local playback.
     */
    private var previousGuideId: String? = null
    /**
     * True means the next AUDIOFOCUS_GAIN must restore volume, and before Android S restart a
     * stopped stream. It is set on transient loss and when focus is granted only with a delay.
     */
    @VisibleForTesting
    var handleFocusGain = false

    /**
     * Decides whether teardown removes the notification or leaves it detached; onPlayFromUri
     * clears it.
     */
    private var isNotificationDismissed = false
    /**
     * Set by the one-minute transient-loss timer just before it stops playback, so that teardown
     * keeps the focus request and a later gain still arrives. Every teardown clears it again.
     */
    @VisibleForTesting
    var skipAbandonFocusOnTransientLoss = false
    /**
     * Set by setUpPlayback; onDestroy pushes the extra -1 state to the updater on API 33 and later
     * only when this is true.
     */
    private var hasUserStartedAudio = false
    lateinit var mediaSession: MediaSessionCompat
    lateinit var updater: MediaMetadataStateUpdater
        private set
    /**
     * Pending redirect lookup from onPlayFromUri; cancelCall unsubscribes it so a late URL is not
     * loaded after dismissal.
     */
    var subscription: Subscription? = null
    @VisibleForTesting
    val transientLossHandler: Handler = Handler(Looper.getMainLooper())
    private val dismissNotificationHandler = Handler(Looper.getMainLooper())
    private val tuneInReporter: TuneInPreriodicReporter by lazy { TuneInPreriodicReporterImpl(AppModule.userIdUtils) }
    private val playheadUpdateHandler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every 1000 ms whether or not audio is playing, so the chain runs until
     * stopPlayheadUpdates removes it. While playing it publishes the position, e.g. 65 s into an
     * episode gives STATE_PLAYING at 65000 ms.
     */
    private val playheadUpdateRunnable = object : Runnable {
        override fun run() {
            if (audioPlayer.isPlaying()) {
                val currentPos = audioPlayer.getCurrentPosition()
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, currentPos)
            }
            playheadUpdateHandler.postDelayed(this, 1000)
        }
    }

    internal fun startPlayheadUpdates() {
        playheadUpdateHandler.post(playheadUpdateRunnable)
    }

    /**
     * removeCallbacks drops every pending run of the runnable, which ends the repost chain.
     */
    private fun stopPlayheadUpdates() {
        playheadUpdateHandler.removeCallbacks(playheadUpdateRunnable)
    }

    private fun cancelCall() {
        if (subscription != null && !subscription!!.isUnsubscribed) {
            subscription!!.unsubscribe()
        }
    }

    /**
     * podcastAudio false marks a live stream; null takes neither the live nor the podcast branch
     * in onPlay, setUpPlayback or tearDownPlayback.
     */
    data class LiveAudioData(
        val audioInfo: NBCAudioInfo,
        val fullScreenImage: String?,
        val controllerImage: String?,
        var programTitle: String?,
        var podcastAudio: Boolean? = false
    ) {
        companion object {
            /**
             * Fallback used when the model store has no live stream, so getters never return null
             * data.
             */
            val empty = LiveAudioData(NBCAudioInfo(null,
                null, null, null, null, emptyMap(),
                emptyMap()
            ), null, null, null)
        }
    }

    /**
     * Rebuilt from the model store on every read, so values can change between two reads in one
     * method. When the guide id differs while the session is active, the new id is remembered and,
     * unless casting, the focus timer is cancelled and playing audio is stopped. Example: active
     * on guide "a", the store switches to "b", and the next read stops local playback. While the
     * session is inactive the stored id is left unchanged.
     */
    internal val audioData: LiveAudioData
        get() {
            val audioData = AppModule.modelStore.liveStream?.toLiveAudioData() ?: LiveAudioData.empty
            if (audioData.audioInfo.guideId != previousGuideId) {
                if (mediaSession.isActive) {
                    previousGuideId = audioData.audioInfo.guideId
                    if (!AppModule.castManager.isConnected) {
                        transientLossHandler.removeCallbacksAndMessages(null)
                        handleFocusGain = false
                        if (audioPlayer.isPlaying()) {
                            stopAudioPlayerPlayback()
                        }
                    }
                }
            }
            return audioData
        }

    class DismissNotificationEvent
    /**
     * The message shows both codes, e.g. what=1 and extra=2 gives "MediaPlayerException(what=1,
     * extra=2)".
     */
    class MediaPlayerException(val what: Int, val extra: Int) : Exception() {
        override val message: String?
            get() = "MediaPlayerException(what=" + what + ", extra=" + extra + ")"
    }

    /**
     * Received from the event bus registered in onCreate. Playback stops at once, and the
     * notification is cancelled one second later, after teardown has removed the foreground
     * notification.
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

    /**
     * Only this app's own package gets a root; any other caller gets null and is refused.
     */
    public override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        return if (clientPackageName == packageName) BrowserRoot(getString(R.string.app_name), null) else null
    }

    public override fun onLoadChildren(parentId: String, result: Result<List<MediaBrowserCompat.MediaItem>>) {
        // No browsable content is offered; the service is used only through its session token.
        result.sendResult(null)
    }

    /**
     * The player is built before the session and updater; its listeners read the updater only when
     * playback events fire, after onCreate has assigned it.
     */
    override fun onCreate() {
        super.onCreate()
        NBCLog.v(TAG, "tunein service create")
        AppModule.eventBus.register(this)
        AppModule.castManager.addListener(castListener)
        initAudioPlayer()
        initMediaSession()
        initUpdater()
    }

    /**
     * Handles notification actions. ACTION_CLOSE goes through onTaskRemoved, which tears down and
     * stops the service. START_NOT_STICKY means the system does not recreate the service after
     * killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NBCLog.v(TAG, "Service onStartCommand " + intent?.action)
        if (intent != null && intent.action != null) {
            when (intent.action) {
                ACTION_PLAY -> mediaSessionCallback.onPlay()
                ACTION_CLOSE -> onTaskRemoved(null)
                ACTION_PAUSE -> mediaSessionCallback.onPause()
                ACTION_STOP -> mediaSessionCallback.onStop()
            }
        }
        super.onStartCommand(intent, flags, startId)
        return START_NOT_STICKY
    }

    /**
     * The flag is read in onDestroy, which stopSelf triggers, to cancel the notification.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        NBCLog.v(TAG, "Live audio service onTaskRemoved")
        tearDownPlayback()
        wasTaskRemoved = true
        stopSelf()
    }

    /**
     * Releases everything onCreate set up; focus is abandoned before the player and session are
     * released, and the pending dismiss task is dropped so it cannot touch the updater afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        NBCLog.v(TAG, "Live audio service onDestroy")
        AppModule.eventBus.unregister(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && hasUserStartedAudio) {
            updater.setState(MediaMetadataStateUpdater.PLAYBACK_STATE_DESTROYED)
        }
        hasUserStartedAudio = false
        if (wasTaskRemoved) {
            wasTaskRemoved = false
            updater.cancel()
        }
        abandonAudioFocus()
        cancelCall()
        stopPlayheadUpdates()
        audioPlayer.release()
        mediaSession.release()
        AppModule.castManager.removeListener(castListener)
        tuneInReporter.destroy()
        dismissNotificationHandler.removeCallbacksAndMessages(null)
    }

    /**
     * The default position is read when called; speed 1 lets session clients extrapolate the
     * playhead between updates.
     */
    private fun updatePlaybackState(state: Int, position: Long = audioPlayer.getCurrentPosition()) {
        mediaSession.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_SEEK_TO or PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE)
                .setState(state, position, 1f)
                .build()
        )
    }

    /**
     * The ready listener drives the second pass of onPlay, then reports PLAYING only if the player
     * is set to play when ready.
     */
    private fun initAudioPlayer() {
        audioPlayer = NBCExoPlayer(ExoPlayer.Builder(this).build())
        val exoPlayerListener = audioPlayer.playerListener
        exoPlayerListener.setErrorListener(::handleError)
        exoPlayerListener.setIdleListener { updater.clearStatus() }
        exoPlayerListener.setBufferingListener { updater.setState(PlaybackStateCompat.STATE_CONNECTING, audioPlayer.getCurrentPosition()) }
        exoPlayerListener.setReadyListener {
            mediaSessionCallback.readyListener.invoke()
            updater.clearStatus()
            if (audioPlayer.getPlayWhenReady()) {
                updater.setState(PlaybackStateCompat.STATE_PLAYING, audioPlayer.getCurrentPosition())
            }
        }
        exoPlayerListener.setEndedListener {
            updater.clearStatus()
            AppModule.eventTracker.trackActionAudioComplete()
        }
    }

    private fun initMediaSession() {
        mediaSession = MediaSessionCompat(this, TAG)
        mediaSession.setCallback(mediaSessionCallback)
        // Publishing the session token lets browser clients connect to this session.
        sessionToken = mediaSession.sessionToken
        NBCLog.v(TAG, "tunein sessiontoken $sessionToken")
    }

    private fun initUpdater() {
        // The close action comes back to onStartCommand as ACTION_CLOSE.
        val closePendingIntent = PendingIntent.getService(applicationContext, 1, Intent(applicationContext, LiveAudioService::class.java).setAction(ACTION_CLOSE), ActivityStarter.getCompatPendingIntentFlags(0))
        // The extras mark the launch as internal and ask the main activity to open live audio.
        val openPendingIntent = PendingIntent.getActivity(this, 0, ActivityStarter.getMainActivityIntent(applicationContext).apply {
            putExtra("internal_intent", true)
            putExtra(NOTIFICATION_LAUNCH_LIVE_AUDIO, true) }, ActivityStarter.getCompatPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT))
        updater = MediaMetadataStateUpdater(mediaSession, closePendingIntent, openPendingIntent)
    }

    private val mediaSessionCallback = object : MediaSessionCompat.Callback() {
        // True only between a loaded URI becoming ready and the onPlay call that consumes it.
        private var uriLoaded = false
        // Called from the player's ready listener, so the stream starts only after it has buffered
        // enough.
        val readyListener = {
            NBCLog.v(TAG, "tunein asset onReady")
            uriLoaded = true
            onPlay()
        }

        // A new play clears the dismissed flag, so later teardowns detach the notification instead
        // of removing it.
        override fun onPlayFromUri(uri: Uri?, extras: Bundle?) {
            isNotificationDismissed = false
            val isCasting: Boolean = AppModule.castManager.isConnected
            // When casting, the local gate is skipped, any local player is stopped, and the stream
            // is relaunched on the remote after stopping whatever it was playing.
            if (isCasting) {
                uriLoaded = true
                onPlay()
                if (audioPlayer.isPlaying()) audioPlayer.stop()
                AppModule.castManager.stopPlayback() // stop existing playback on the remote
                AppModule.castManager.launchAudioOnRemote(audioData.audioInfo, audioData.fullScreenImage)
            } else {
                // Starts the notification session with the current metadata; the controller image
                // falls back to the full-screen image, and the updater is given startForeground to
                // use with its notification.
                updater.newSession(
                    audioData.audioInfo.title,
                    audioData.programTitle,
                    audioData.controllerImage ?: audioData.fullScreenImage,
                    audioData.audioInfo.duration,
                    this@LiveAudioService::startForeground)
                // Resolves the redirect first, then loads the final URL on the main thread;
                // readiness later triggers readyListener. Only an IllegalStateException thrown
                // while subscribing is caught here.
                try {
                    subscription = NetworkUtils.rxGetRedirectedUrl(uri.toString())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ url -> audioPlayer.configureAudioItem(url!!) },
                            { _ -> NBCLog.e(TAG, "Redirect lookup failed in onPlayFromUri") })
                } catch (ise: IllegalStateException) {
                    NBCLog.e(TAG, "IllegalStateException in onPlayFromUri")
                }
            }
        }

        // Two-pass gate for live streams. First call: uriLoaded is false, so the stream is
        // resolved and loaded and the method returns. Player ready: readyListener sets uriLoaded
        // and calls back here, the flag is consumed, and playback proceeds. Podcasts skip the gate
        // and play the already configured item.
        override fun onPlay() {
            if (audioData.podcastAudio == false) {
                if (!uriLoaded) {
                    onPlayFromUri(Uri.parse(audioData.audioInfo.streamUrl ?: ""), null)
                    return
                }
                uriLoaded = false
            }
            transientLossHandler.removeCallbacksAndMessages(null)

            // An active session means this is a resume after pause, so focus and foreground start
            // are not requested again.
            if (!mediaSession.isActive) {
                setUpPlayback()
            }

            if (!AppModule.castManager.isConnected) {
                AppModule.eventTracker.trackActionAudioPlay()
                audioPlayer.play()
            }
            // Only podcasts publish a moving playhead; live streams have no seekable position.
            if (audioData.podcastAudio == true) {
                startPlayheadUpdates()
            }
        }

        override fun onMediaButtonEvent(mediaButtonEvent: Intent): Boolean {
            return super.onMediaButtonEvent(mediaButtonEvent)
        }

        // Pause keeps the session active and focus held, so onPlay can resume without
        // setUpPlayback.
        override fun onPause() = pauseAudioPlayback()

        // Ignored while casting, since the remote device owns playback. Clearing uriLoaded makes
        // the next play reload the live stream.
        override fun onStop() {
            if (!AppModule.castManager.isConnected) {
                transientLossHandler.removeCallbacksAndMessages(null)
                handleFocusGain = false
                uriLoaded = false
                if (audioPlayer.isPlaying()) stopAudioPlayerPlayback()
            }
        }

        // Seeking only applies to local playback; the session advertises ACTION_SEEK_TO.
        override fun onSeekTo(pos: Long) = audioPlayer.seekTo(pos)
    }
    /**
     * Keeps the session and notification in step with the cast device's state.
     */
    private val castListener: CastManager.Listener = object : CastManager.Listener {
        override fun onConnected() {
            // A fresh connection moves the stream to the remote only while the audio UI is
            // visible, and the local session is reported as unloaded.
            if (!audioData.audioInfo.streamUrl.isNullOrEmpty() && isUiVisible) {
                mediaSessionCallback.onPlayFromUri(Uri.parse(audioData.audioInfo.streamUrl ?: ""), null)
                AppModule.eventTracker.trackActionAudioUnload()
            }
        }

        override fun onDisconnected() {
            AppModule.castManager.stopPlayback()
        }

        // Remote playing or buffering creates the local session and notification if missing; idle
        // or paused tears it down. Other states are ignored.
        override fun onMediaStatusChange(status: MediaStatus) {
            NBCLog.v(TAG, "Cast state: " + status.playerState + ". Is playing audio stream: "
                    + AppModule.castManager.isPlayingAudioStream)
            when (status.playerState) {
                MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.PLAYER_STATE_BUFFERING -> {
                    if (!mediaSession.isActive) {
                        updater.newSession(
                            audioData.audioInfo.title,
                            audioData.programTitle,
                            audioData.controllerImage ?: audioData.fullScreenImage,
                            audioData.audioInfo.duration,
                            this@LiveAudioService::startForeground)
                        setUpPlayback()
                    }
                }

                MediaStatus.PLAYER_STATE_IDLE, MediaStatus.PLAYER_STATE_PAUSED -> {
                    if (mediaSession.isActive) {
                        tearDownPlayback()
                    }
                }
            }
        }

        override fun onMetadataChange(videoId: String?, playlistId: String?, hostId: String?) {
            NBCLog.v(TAG, "Cast metadata change: $videoId, $playlistId, $hostId")
            // If the remote reports a different media id than the current stream URL, another
            // stream took over and this service stops.
            if (videoId != audioData.audioInfo.streamUrl) stopSelf() // a different audio stream started playing
        }
    }

    /**
     * All focus changes are ignored while casting. Transient loss mutes and arms a one-minute
     * timer; permanent loss stops at once; gain cancels the timer and, only if a loss was pending,
     * restores volume.
     */
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        if (!AppModule.castManager.isConnected) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                NBCLog.v(TAG, "Audio focus loss transient")
                transientLossHandler.removeCallbacksAndMessages(null)
                handleFocusGain = true
                audioPlayer.setVolume(0f)
                // If focus is not back within the minute, playback stops but the focus request
                // stays registered and handleFocusGain stays true, so a later gain can restart the
                // stream.
                transientLossHandler.postDelayed({
                    skipAbandonFocusOnTransientLoss = true
                    mediaSessionCallback.onStop()
                    handleFocusGain = true
                }, TimeUnit.MINUTES.toMillis(1)) // stop playing if focus not regained within a minute
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                NBCLog.v(TAG, "Audio focus loss")
                transientLossHandler.removeCallbacksAndMessages(null)
                mediaSessionCallback.onStop()
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                NBCLog.v(TAG, "Audio focus gain")
                transientLossHandler.removeCallbacksAndMessages(null)
                if (handleFocusGain) {
                    handleFocusGain = false
                    // Only before Android S is a stopped stream restarted here; later versions
                    // just get their volume restored.
                    if (!audioPlayer.isPlaying() && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        mediaSessionCallback.onPlayFromUri(Uri.parse(audioData.audioInfo.streamUrl ?: ""), null)
                    }
                    audioPlayer.setVolume(1f)
                }
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun handleError(e: PlaybackException) {
        NBCLog.e(TAG, "ExoPlayerListener::onError(error = " + e.javaClass.getSimpleName() +
                "[" + e.message + "])", e)
        tuneInReporter.trigger(ReporterTriggers.FailedToLoad(audioData.audioInfo.guideId))
        AppModule.crashManager.reportNonfatal(e, "exoplayerListener:onError")
        if (e is ExoPlaybackException) {
            if (!AppModule.castManager.isConnected) {
                if (audioPlayer.getCurrentPosition() > MINIMUM_ERROR_PLAYBACK_DURATION_MS) {
                    mediaSessionCallback.onPlayFromUri(Uri.parse(audioData.audioInfo.streamUrl ?: ""), null)
                } else {
                    stopAudioPlayerPlayback()
                }
            }
            // Without an active network the user sees a toast and the session shows an error
            // state.
            if (AppModule.connectivityHelper.getActiveNetworkInfo(this) == null) {
                val feedbackMessage = R.string.network_failure_live_audio
                Toast.makeText(this, feedbackMessage, Toast.LENGTH_LONG).show()
                updater.setState(PlaybackStateCompat.STATE_ERROR, null, getString(feedbackMessage))
            }
        } else {
            // Errors that are not ExoPlaybackException only set the error state, with no retry or
            // stop.
            val feedbackMessage = R.string.network_failure_live_audio
            updater.setState(PlaybackStateCompat.STATE_ERROR, null, getString(feedbackMessage))
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun startForeground(notification: Notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            )
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    @VisibleForTesting
    fun setUpPlayback() {
        if (requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
            handleFocusGain = true
        }
        val startServiceIntent =
            Intent(applicationContext, LiveAudioService::class.java)
        if (AppModule.castManager.isConnected) startService(
            startServiceIntent
        ) else ContextCompat.startForegroundService(this, startServiceIntent)
        if (audioData.podcastAudio == false) {
            audioData.audioInfo.guideId?.let { tuneInReporter.trigger(ReporterTriggers.Start(it)) }
        }
        mediaSession.setActive(true)
        if (!AppModule.castManager.isConnected) {
            AppModule.eventTracker.updateAdobePlayerName(AdobeAnalyticsComponent.PlayerName.EXOPLAYER)
            AppModule.eventTracker.trackActionAudioSessionStart(audioAnalytics)
        }
        hasUserStartedAudio = true
    }

    @Synchronized
    private fun requestAudioFocus(): Int {
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setOnAudioFocusChangeListener(audioFocusListener)
            .setAcceptsDelayedFocusGain(true)
            .build()
        return audioManager.requestAudioFocus(audioFocusRequest!!)
    }

    /**
     * Also cancels the transient-loss timer, since without focus it has nothing left to wait for.
     */
    private fun abandonAudioFocus() {
        transientLossHandler.removeCallbacksAndMessages(null)
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        if (audioFocusRequest != null) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest!!)
            audioFocusRequest = null
        }
        if (audioFocusRequestCompat != null) {
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, audioFocusRequestCompat!!)
            audioFocusRequestCompat = null
        }
    }

    /**
     * Each property is read when analytics asks, so it reflects the current stream and position;
     * the screen is background when no activity is running.
     */
    private val audioAnalytics: AudioPlayerAnalytics = object : AudioPlayerAnalytics {
        override val audioInfo: NBCAudioInfo
            get() = audioData.audioInfo

        override val progress: Long
            get() = audioPlayer.getCurrentPosition()

        override val playerName: String
            get() = "Exoplayer"

        override val mediaScreen: MediaScreen
            get() = if (AppModule.application.runningActivities < 1) MediaScreen.BACKGROUND else MediaScreen.FOREGROUND
    }

    /**
     * Teardown runs first, so the session is inactive and focus released before the player stops.
     */
    internal fun stopAudioPlayerPlayback() {
        tearDownPlayback()
        audioPlayer.stop()
    }

    /**
     * Reports PAUSED with the current position before pausing the player.
     */
    internal fun pauseAudioPlayback() {
        updater.setState(PlaybackStateCompat.STATE_PAUSED, audioPlayer.getCurrentPosition())
        AppModule.eventTracker.trackActionAudioPause()
        audioPlayer.pause()
    }

    /**
     * Reverses setUpPlayback: TuneIn stop for live streams, focus release unless the
     * transient-loss timer asked to keep it, session deactivation and playhead stop. Then the
     * service leaves the foreground, removing the notification only if the user dismissed it.
     */
    private fun tearDownPlayback() {
        if (audioData.podcastAudio == false) {
            tuneInReporter.trigger(ReporterTriggers.Stop(audioData.audioInfo.guideId))
        }

        if (!skipAbandonFocusOnTransientLoss) {
            abandonAudioFocus()
        }
        skipAbandonFocusOnTransientLoss = false
        mediaSession.setActive(false)
        stopPlayheadUpdates()
        updater.setState(PlaybackStateCompat.STATE_STOPPED)
        stopForeground(if (isNotificationDismissed) STOP_FOREGROUND_REMOVE else STOP_FOREGROUND_DETACH)
        if (!AppModule.castManager.isConnected) AppModule.eventTracker.trackActionAudioUnload()
    }

    class AudioUiVisibilityChangedEvent(val isVisible: Boolean)

    fun onEventMainThread(event: AudioUiVisibilityChangedEvent) {
        isUiVisible = event.isVisible
    }

    class StateChangedEvent(val playbackState: Int)

    companion object {
        const val ACTION_PLAY: String = "action_play"
        const val ACTION_PAUSE: String = "action_pause"
        const val ACTION_STOP: String = "action_stop"
        const val ACTION_CLOSE: String = "action_close"

        private const val TAG = "LIVE_AUDIO"
        const val ACTION_NONE = "action_none"
        /**
         * Playback time in milliseconds a stream must pass before handleError retries instead of
         * stopping: 10 seconds.
         */
        const val MINIMUM_ERROR_PLAYBACK_DURATION_MS = 10 * 1000
        const val NOTIFICATION_ID = 723872
        const val NOTIFICATION_GROUP = "live_audio_notifications"
        const val NOTIFICATION_LAUNCH_LIVE_AUDIO = "launch_live_audio"
    }
}
