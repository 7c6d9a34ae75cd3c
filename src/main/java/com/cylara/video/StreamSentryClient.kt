/*
 * Wraps a single StreamSentry SSController for live video playback. The create method builds the
 * controller with a loader listener, an AuthClient and any pending friendly obstruction views,
 * then subscribes to the auth, error and playback flows. The playVideo method turns a VideoInfo
 * into StreamSentry metadata. A request made before the loader listener reports success is held in
 * videoToPlay and replayed on success, which also starts an authentication check. Playback,
 * volume, caption and MVPD calls are forwarded to the controller or the AuthClient and do nothing
 * before create runs. Init and login changes reach the app through two state flows, while errors
 * are filtered into analytics and non-fatal crash reports.
 */
package com.cylara.video

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.mparticle.MParticle
import com.cylara.R
import com.cylara.activities.embedlivevideo.VolumeState
import com.cylara.analytics.AdobeAnalyticsComponent
import com.cylara.analytics.AdobeContextData
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.analytics.CCPAString
import com.cylara.analytics.Privacy
import com.cylara.analytics.VideoInitiate
import com.cylara.auth.AuthClient
import com.cylara.auth.AuthenticationState
import com.cylara.config.BuildTypeValues
import com.cylara.config.FlavorValues
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.injection.AppModule
import com.cylara.instrumentation.CrashlyticsKey
import com.cylara.instrumentation.NBCLog
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.model.structures.VideoInfo
import com.cylara.utils.NBCStringUtils
import com.calrara.streamsentrycore.SSController
import com.calrara.streamsentrycore.auth.SSAuthManager
import com.calrara.streamsentrycore.config.AppDataProtection
import com.calrara.streamsentrycore.config.StreamSentryConfiguration
import com.calrara.streamsentrycore.model.AssetMetadata
import com.calrara.streamsentrycore.model.ConfigError
import com.calrara.streamsentrycore.model.ExternalMetadataObject
import com.calrara.streamsentrycore.model.LoaderListener
import com.calrara.streamsentrycore.model.MVPD
import com.calrara.streamsentrycore.model.PlaybackMetadata
import com.calrara.streamsentrycore.shared.StreamSentryError
import com.calrara.streamsentrycore.shared.StreamSentryShared
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSAdObserverEvent
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSErrorObserver
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSErrorObserverEvent
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSPlaybackProgressObserverEvent
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSPlaybackStatus
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSPlaybackStatusEvent
import com.sky.core.player.addon.common.ads.FriendlyObstructionView
import com.sky.core.player.sdk.common.DVRWindowMode
import com.sky.core.player.sdk.data.LogLevel
import com.sky.core.player.sdk.data.LoggingConfiguration
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Client class that encapsulates all calls being made to stream sentry
 */
object StreamSentryClient : StreamSentryAdEvents, StreamSentryPlaybackProgressEvents,
    StreamSentryPlaybackEvents, StreamSentryErrorEvents {

    /**
     * Starts as not initialized and is updated only through emitInitEvent from SSLoaderListener.
     * InitStatusChange does not override equals, so every new instance counts as a change and is
     * delivered to collectors.
     */
    val initEvents = MutableStateFlow(InitStatusChange(false))
    /**
     * Stays null until the first login or logout callback emits an AuthStatusChange.
     */
    val authEvents = MutableStateFlow<AuthStatusChange?>(null)

    internal val eventTracker: AnalyticsEventTracker = AppModule.eventTracker

    /**
     * Remembers the last authentication-related error kind so that consecutive repeats of the same
     * kind are tracked once. Only the three auth branches in subscribeToErrorEvents assign it;
     * other error kinds leave it unchanged.
     */
    private var lastSSErrorObservered: SSErrorObserver? = null

    /**
     * Formats the publication date fields of AssetMetadata as year-month-day with a fixed US
     * locale, so the output does not depend on the device locale.
     */
    private val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /**
     * Stays null until create runs. Every forwarding method uses a safe call, so calls made
     * earlier are silently ignored.
     */
    private var ssController: SSController? = null
    /**
     * Built inside create from the new controller, so it also stays null until then.
     */
    private var authClient: AuthClient? = null
    /**
     * Kept so that getExternalMetadataObject can look up channel names and linear stream URLs by
     * the video's service key.
     */
    private var ssConfig: StreamSentryConfiguration? = null

    /**
     * Ensures the pre-authenticated event is tracked at most once. It is read and written only
     * inside the main-thread handler post.
     */
    internal var authStatusTracked = false
    /**
     * Prevents SSLoaderListener.onSuccess from starting a second authentication check while one is
     * pending. It is cleared in onAuthenticated, onNotAuthenticated or when the call throws.
     */
    internal var isPerformingCheckAuthentication = false
    /**
     * Set only by SSLoaderListener. When false, playVideo defers the request instead of playing
     * it.
     */
    private var isInitialized = false
    /**
     * Read by resume to choose between restoring a stopped session and seeking to live.
     */
    private var isStopped = false
    /**
     * Holds friendly obstruction views registered before the controller exists. create hands them
     * over and then empties the list.
     */
    private val friendlyViewStore = arrayListOf<FriendlyObstructionView>()

    /**
     * Holds at most one deferred video, so a later call made before initialization replaces an
     * earlier one.
     */
    private var videoToPlay: VideoInfo? = null

    /**
     * Posts work to the main thread from SDK callbacks that may arrive on other threads.
     */
    internal val handler = Handler(Looper.getMainLooper())

    // Encoded fallback DRM key (placeholder)
    private val fallbackCode: Array<Int> = Array(44) { 0 }

    /**
     * Returns true only when the flag value is exactly true. Any other value, including null,
     * falls back to the debug preference.
     */
    fun isEnabledForLivePlayback() =
        when (ConfigManager.logAndGetFeatureValue(Features.liveVideoEmbed)) {
            true -> true
            else -> debugForceEnabled()
        }

    /**
     * Reads the developer override preference, which defaults to false when it was never set.
     */
    private fun debugForceEnabled(): Boolean {
        val sp = AppModule.sharedPreferences
        val key = AppModule.context.getString(R.string.pref_key_force_enable_streamsentry)

        return sp.getBoolean(key, false)
    }

    /**
     * Must run before any other call. The subscriptions at the end attach only because
     * ssController has already been assigned; subscribing earlier would be a no-op.
     */
    fun create(application: Application, config: StreamSentryConfiguration) {

        // Debug builds log at DEBUG level, and all other builds log only warnings and above.
        val logLevel =
            if (AppModule.isDebugMode) LogLevel.DEBUG else LogLevel.WARN

        ssConfig = config

        // The mParticleId falls back to an empty string when there is no MParticle instance or no
        // current user.
        ssController = SSController(
            buildContext = application,
            configuration = config,
            environment = if (AppModule.isDebugMode) StreamSentryShared.environment.DEV else StreamSentryShared.environment.PROD,
            mParticleId = MParticle.getInstance()?.Identity()?.currentUser?.id?.toString() ?: "",
            loaderListener = SSLoaderListener(),
            isAuthEnabled = FlavorValues.usesAuth,
            analyticsAppId = BuildTypeValues.adobeAppId,
            loggingConfiguration = LoggingConfiguration(logLevel)
        ).also { p ->

            authClient = AuthClient(p)

            // Copies the pending views into a new list before clearing the store, so the
            // controller keeps its own list. After this, add and remove calls go straight to the
            // controller.
            p.setFriendlyObstructionViews(friendlyViewStore.toMutableList())
                .also { friendlyViewStore.clear() }

            p.setDVRWindowMode(DVRWindowMode.EXTENDED)
        }

        // Auth events from the controller are only logged here. App-level login changes are
        // emitted separately through authEvents.
        subscribeToAuthEvents(MainScope())

        // Error events whose data is not a StreamSentryError are dropped before crash reporting.
        // Listeners registered elsewhere still receive them.
        subscribeToErrorEvents(MainScope()) { event ->
            val ssError = event.data as? StreamSentryError ?: return@subscribeToErrorEvents

            reportError(ssError)
        }

        // Each time a stream reaches Ready, the stored volume state is applied again so the player
        // matches the user's last mute choice.
        subscribeToPlaybackEvents(MainScope()) {
            when (it.event) {
                SSPlaybackStatus.SSPlaybackStatusReady -> syncAudioState()
                else -> return@subscribeToPlaybackEvents
            }
        }
    }

    /**
     * Builds the type and metadata up front, but both are null for anything other than a linear
     * video. In that case playVideoInternal logs an error and returns.
     */
    fun playVideo(video: VideoInfo) {

        val videoType = getVideoType(video)
        val videoObject = getExternalMetadataObject(video)

        NBCLog.d("STREAMSENTRY", "Playing Video With StreamSentry")

        when (isInitialized) {
            // Stores the request for SSLoaderListener.onSuccess to replay. Only the most recent
            // request is kept.
            false -> (Unit).also {
                NBCLog.e("STREAMSENTRY", "Unable to play video: Streamsentry not initialized")
                videoToPlay = video
            }
            else -> playVideoInternal(videoObject, videoType)
        }
    }

    /**
     * Both arguments come from playVideo, and either one being null means the video kind is not
     * supported.
     */
    private fun playVideoInternal(
        video: ExternalMetadataObject?,
        eventId: StreamSentryShared.videoType?
    ) {
        if (eventId == null || video == null) {
            NBCLog.e("STREAMSENTRY", "Unable to play video: unsupported video")
            return
        }

        // Tags the device as having started watching live. stop adds the matching ended tag.
        AppModule.pushTagManager.addTags(AppModule.resources.getString(R.string.started_watch_live))

        NBCLog.d("STREAMSENTRY", "playVideoInternal ${video.assetMetadata.videoId}")
        eventTracker.updateAdobePlayerName(AdobeAnalyticsComponent.PlayerName.COREVIDEOPLAYER)

        // Records the current video id and stream URL as crash keys so crashes during playback can
        // be traced. A null id is recorded as an empty string. stop blanks both keys.
        AppModule.crashManager.set(
            CrashlyticsKey.SS_VIDEO_ID,
            video.assetMetadata.videoId ?: ""
        )
        AppModule.crashManager.set(
            CrashlyticsKey.SS_VIDEO_MEDIA_URL,
            video.playbackMetadata.mediaUrl
        )

        // DRM and privacy settings are applied before ssController.playVideo, so the new session
        // starts with the current license and consent values.
        setProtection(
            ConfigManager.getFeatureValue(
                Features.coreVideo
            )
        )

        updatePrivacy()

        isStopped = false
        ssController?.playVideo(
            eventId,
            video
        )
    }

    /**
     * Stops the player, adds the ended-watching tag and blanks the crash keys set by
     * playVideoInternal.
     */
    fun stop() {
        ssController?.playerStop()
        isStopped = true

        AppModule.pushTagManager.addTags(AppModule.resources.getString(R.string.ended_watch_live))

        AppModule.crashManager.set(
            CrashlyticsKey.SS_VIDEO_ID,
            ""
        )
        AppModule.crashManager.set(
            CrashlyticsKey.SS_VIDEO_MEDIA_URL,
            ""
        )
    }

    fun setPlayerView(viewGroup: ViewGroup) {
        ssController?.setPlayerView(viewGroup)
    }

    /**
     * A null value or the literal sentinel string is replaced by the value built from fallbackCode
     * and reported as a non-fatal error. The report includes the first three characters of the
     * value, or null when there is no value. Any other value is used as the license GUID
     * unchanged.
     */
    private fun setProtection(value: String?) {
        val keyValue = NBCStringUtils.buildFallback(fallbackCode)

        val streamsSentryLicenseGuid = when {
            value == null || value == "fallbackString" -> (keyValue).also {
                AppModule.crashManager.reportNonfatal(
                    Throwable("DRM key is invalid"),
                    "DRM key begins with: ${value?.take(3)}"
                )
            }
            else -> value
        }

        ssController?.setDRM(
            licenseGuid = streamsSentryLicenseGuid,
            "DRM_SECRET_PLACEHOLDER"
        )
    }

    /**
     * Missing CCPA or GPP values are sent as empty strings, and ccpaCaLspa is always empty.
     */
    private fun updatePrivacy() {
        ssController?.updateAppDataProtectionChanges(
            appDataProtection = AppDataProtection(
                ccpa = CCPAString.value.orEmpty(),
                ccpaCaLspa = "",
                gpp = Privacy.gpp.orEmpty(),
                gppSid = Privacy.gppSid.orEmpty()
            )
        )
    }

    /**
     * Plays the current video
     */
    fun play() {
        // Forwards to the controller and does nothing before create runs.
        ssController?.play()
    }

    /**
     * Resumes playback. When the player was stopped, the session is restored from the time
     * specified, if any; otherwise the video seeks to live and plays.
     * @param resumeFromMs Time in milliseconds to restore a stopped session from.
     */
    fun resume(resumeFromMs: Long? = null) {
        // When stopped, the session is restored only if a time is given. A null resumeFromMs
        // returns without seeking or playing.
        if (isStopped) {
            resumeFromMs?.also { milliseconds ->
                restoreSession(milliseconds)
                isStopped = false
            }

            return
        }

        // When not stopped, jumps to the live edge before playing, so a paused stream does not
        // resume behind live.
        ssController?.seekToLive()
        play()
    }

    /**
     * Pauses the video
     */
    fun pause() {
        // Forwards to the controller and does nothing before create runs.
        ssController?.pause()
    }

    /**
     * Is the video paused?
     * @return Signals if the video is currently in paused state
     */
    fun isPaused() = ssController?.isPaused() ?: true

    /**
     * Turns on or off closed caption
     * @param enabled sets the closed captions on the video player
     */
    fun setCCEnabled(enabled: Boolean) {
        ssController?.setClosedCaptionEnabled(enabled)
    }

    /**
     * The enabled state of closed caption
     * @return Signals if closed captions are currently enabled
     */
    fun isCCEnabled() = ssController?.isClosedCaptioningEnabled() ?: false

    /**
     * Sets unmute on the video player
     */
    fun unMute() {
        ssController?.unMute()
        // The state is recorded even when the controller is null, so the next Ready event in
        // syncAudioState applies it.
        volumeState = VolumeState.UNMUTED
    }

    /**
     * Sets mute on the video player
     */
    fun mute() {
        ssController?.mute()

        volumeState = VolumeState.MUTED
    }

    /**
     * Starts as MUTED, so a new stream starts muted unless unMute was called first. It also sets
     * the muted flag in PlaybackMetadata.
     */
    private var volumeState = VolumeState.MUTED

    /**
     * Calling mute or unMute here also reassigns volumeState to the same value, so the state does
     * not change.
     */
    private fun syncAudioState() {
        when (volumeState) {
            VolumeState.MUTED -> mute()
            VolumeState.UNMUTED -> unMute()
        }
    }

    /**
     * Updates the MParticle ID used by streamsentry
     * @param mpID MParticle ID value needed to be updated
     */
    fun updateMPID(mpID: String?) {
        // A null id is sent as an empty string.
        ssController?.updatemParticleId(
            mParticleId = mpID.orEmpty()
        )
    }

    /**
     * When the controller exists, the view goes straight to it. The elvis branch runs only when
     * ssController is null, and then the view is queued in friendlyViewStore for create.
     */
    private fun addFriendlyObstructionView(friendlyView: FriendlyObstructionView) {
        ssController.apply {
            ssController?.also {
                it.addFriendlyObstructionView(friendlyView)
            } ?: friendlyViewStore.add(element = friendlyView)
        }
    }

    /**
     * Mirrors addFriendlyObstructionView. Without a controller, the view is removed from the
     * pending store, and only its first occurrence is removed.
     */
    private fun removeFriendlyObstructionView(friendlyView: FriendlyObstructionView) {
        ssController.apply {
            ssController?.also {
                it.removeFriendlyObstructionView(friendlyView)
            } ?: friendlyViewStore.remove(element = friendlyView)
        }
    }

    /**
     * Removing first keeps repeated registrations of the same view from being added twice, whether
     * they go to the controller or to the pending store.
     */
    fun addOrReplaceFriendlyObstructionView(friendlyView: FriendlyObstructionView) {
        removeFriendlyObstructionView(friendlyView)
        addFriendlyObstructionView(friendlyView)
    }

    /**
     * Asks the controller to restore a stopped session from the given position in milliseconds.
     */
    private fun restoreSession(resumeFromMs: Long) {
        ssController?.playerRestoreSession(resumeFromMs)
    }

    /**
     * Returns null when authClient is null. On success, the logged-in event is emitted before the
     * caller's onSuccess runs.
     */
    fun launchMvpdFlow(onSuccess: ((MVPD) -> Unit)?) =
        authClient?.launchMvpdFlow {
            emitAuthEvent(appEvent = AuthStatusChange(isLoggedIn = true))
            onSuccess?.invoke(it)
        }


    /**
     * These three forward to the AuthClient and return null before create runs.
     */
    fun getMvpdList(): List<MVPD>? = authClient?.mvpdList
    fun setCurrentMvpd(selectedMvpd: MVPD) = authClient?.setCurrentMvpd(selectedMvpd)
    fun getCurrentMvpd(): MVPD? = authClient?.currentMvpd

    fun getMvpdResourceFilePath(): String? = ssController?.getMvpdResourceFilePath()

    /**
     * The pending flag is set before the call, only when a controller exists. It is cleared in
     * onAuthenticated, onNotAuthenticated, or in the catch block when the call throws synchronously.
     */
    fun checkAuthenticationStatus(callback: SSAuthManager.CheckAuthenticationStatusCallback? = null) {
        isPerformingCheckAuthentication = ssController != null
        try {
            ssController?.checkAuthenticationStatus(object :
                SSAuthManager.CheckAuthenticationStatusCallback {
                override fun onAuthenticated(mvpd: MVPD) {
                    isPerformingCheckAuthentication = false

                    // The tracking runs on the main thread, and authStatusTracked is checked
                    // there, so the pre-authenticated event is tracked only once.
                    handler.post {
                        if (!authStatusTracked) {
                            eventTracker.trackPreAuthenticated(mvpd)
                            authStatusTracked = true
                        }
                    }

                    // Updates the current MVPD only when none is set or its id differs from the
                    // authenticated one.
                    if (authClient?.currentMvpd == null || authClient?.currentMvpd
                            ?.id != mvpd.id
                    ) {
                        authClient?.setCurrentMvpd(mvpd)
                    }

                    // The caller's callback runs after the current MVPD has been updated, so
                    // getCurrentMvpd already returns the new value.
                    callback?.onAuthenticated(mvpd)
                }

                override fun onNotAuthenticated(errorCode: String) {
                    isPerformingCheckAuthentication = false
                    callback?.onNotAuthenticated(errorCode)
                }
            })
        } catch (e: Exception) {
            isPerformingCheckAuthentication = false
        }
    }

    /**
     * Selects the temporary-pass provider, so live video plays for a limited time without a TV
     * provider sign-in; onStarted runs once that session is authenticated.
     */
    fun startTempPass(onStarted: () -> Unit) {
        ssController?.setSelectedProvider(TEMP_PASS_PROVIDER_ID, object :
            SSAuthManager.CheckAuthenticationStatusCallback {
            override fun onAuthenticated(mvpd: MVPD) {
                authClient?.setCurrentMvpd(mvpd)
                onStarted()
            }
        }, object : SSAuthManager.SetSelectedProviderCallback {
            override fun onProviderSelectionSuccess(mvpd: MVPD, mvpdUrl: String) {}
        })
    }

    private const val TEMP_PASS_PROVIDER_ID = "TempPass"

    /**
     * Forwards to the AuthClient and returns null before create runs.
     */
    fun completeAuthentication() = authClient?.onCompleteAuthentication()

    /**
     * The logged-out event is emitted before the caller's onLogout runs.
     */
    fun logout(onLogout: ((AuthenticationState) -> Unit)?) {
        authClient?.logout {
            emitAuthEvent(appEvent = AuthStatusChange(isLoggedIn = false))
            onLogout?.invoke(it)
        }
    }

    /**
     * Each subscribe method logs every event and then forwards it. It is a no-op while the
     * controller is null.
     */
    override fun subscribeToPlaybackEvents(
        scope: CoroutineScope,
        listener: (SSPlaybackStatusEvent) -> Unit
    ) {
        ssController?.subscribeToPlaybackStatusEvents(scope) {
            NBCLog.d("STREAMSENTRY", it.toString())
            listener(it)
        }
    }

    override fun subscribeToPlaybackProgressEvents(
        scope: CoroutineScope,
        listener: (SSPlaybackProgressObserverEvent) -> Unit
    ) {
        ssController?.subscribeToSSPlaybackProgressObserverEvents(scope) {
            NBCLog.d("STREAMSENTRY", it.toString())
            listener(it)
        }
    }

    override fun subscribeToAdsObserverEvents(
        scope: CoroutineScope,
        listener: (SSAdObserverEvent) -> Unit
    ) {
        ssController?.subscribeToAdObserverEvents(scope) {
            NBCLog.d("STREAMSENTRY", it.toString())
            listener(it)
        }
    }

    /**
     * Auth-related errors are tracked in analytics before the listener runs. The listener still
     * receives every event, including suppressed repeats.
     */
    override fun subscribeToErrorEvents(
        scope: CoroutineScope,
        listener: (SSErrorObserverEvent) -> Unit
    ) {
        ssController?.subscribeToErrorEvents(scope) {
            when (it.event) {

                /*
                Only one instance of each consecutive auth error event is tracked
                 */

                SSErrorObserver.StreamSentryErrorAuthentication,
                SSErrorObserver.StreamSentryErrorAuthorization,
                SSErrorObserver.StreamSentryErrorContextValidateAuthZ -> {
                    // For example, the sequence Authentication, Authentication, Authorization
                    // tracks the first event, skips the second and tracks the third.
                    if (lastSSErrorObservered != it.event) {
                        lastSSErrorObservered = it.event

                        val currentMvpd = getCurrentMvpd()

                        NBCLog.i("STREAMSENTRY", "mvpd: $currentMvpd, error: $it")

                        // With no current MVPD nothing is tracked, but lastSSErrorObservered has
                        // already been set. A repeat of the same error is therefore skipped even
                        // after an MVPD is chosen.
                        currentMvpd?.also { mvpd ->

                            if (it.event == SSErrorObserver.StreamSentryErrorAuthentication) {
                                AppModule.eventTracker.trackAuthentication(
                                    success = false,
                                    mvpd = mvpd
                                )
                            } else {
                                // Both authorization error kinds are tracked as authorization
                                // failures, with the SDK's error description when the data is a
                                // StreamSentryError.
                                AppModule.eventTracker.trackAuthorization(
                                    success = false,
                                    mvpd = mvpd,
                                    error = (it.data as? StreamSentryError)?.errorDescription
                                )
                            }
                        }
                    }
                }
                else -> NBCLog.d("STREAMSENTRY", it.toString())
            }

            listener(it)
        }
    }

    fun subscribeToAuthEvents(
        scope: CoroutineScope
    ) {
        ssController?.subscribeToAuthEvents(scope) {
            NBCLog.d("STREAMSENTRY", it.toString())
        }
    }

    /**
     * Maps the SDK error type to a matching exception class. The message combines the description
     * and the code, joined by a space, colon and space. Unlisted types become SSErrorOther.
     */
    private fun reportError(ssError: StreamSentryError) {
        val errorType =  ssError.errorType

        val msg = "${ssError.errorDescription} : ${ssError.code}"

        val error = when (errorType) {
            SSErrorObserver.StreamSentryErrorContextValidateAuthZ -> SSErrorAuthorization(msg)
            SSErrorObserver.StreamSentryErrorVideoPlayback -> SSErrorVideoPlayback(msg)
            SSErrorObserver.StreamSentryErrorPlaybackDRM -> SSErrorPlaybackDRM(msg)
            SSErrorObserver.StreamSentryErrorPlaybackHTTP -> SSErrorPlaybackHTTP(msg)
            SSErrorObserver.StreamSentryErrorVideoLoadFailure -> SSErrorVideoLoadFailure(msg)
            SSErrorObserver.StreamSentryErrorDRMInit -> SSDRMInit(msg)
            SSErrorObserver.StreamSentryErrorAdPlayback -> SSErrorAdPlayback(msg)
            SSErrorObserver.StreamSentryErrorPlayerNotCreated -> SSPlayerNotCreated(msg)
            SSErrorObserver.StreamSentryErrorAuthInitializationError -> SSErrorAuthInit(msg)
            else -> SSErrorOther(msg)
        }

        // Authentication errors are not sent to the crash manager. subscribeToErrorEvents tracks
        // them in analytics instead.
        if (shouldIgnoreForErrorReporting(errorType)) return

        AppModule.crashManager.reportNonfatal(
            error,
            "StreamSentry Error"
        )
    }

    /**
     * Returns true only for authentication errors. Every other error kind, including null, is
     * reported.
     */
    private fun shouldIgnoreForErrorReporting(ssError: SSErrorObserver?) = when (ssError) {
        SSErrorObserver.StreamSentryErrorAuthentication -> true
        else -> false
    }

    /**
     * A nested class that updates the enclosing object's private state when the SDK configuration
     * finishes loading.
     */
    class SSLoaderListener : LoaderListener {
        override fun onError(configError: ConfigError) {
            NBCLog.d("STREAMSENTRY", "SS Client config error $configError")
            // On a config error, marks the client as uninitialized and emits the error. A deferred
            // video stays stored until a later success.
            isInitialized = false
            emitInitEvent(
                appEvent = InitStatusChange(
                    isInitialized = false, withError = configError
                )
            )
        }

        /**
         * Success can still carry a non-fatal ConfigError, which is passed on unchanged in the
         * init event.
         */
        override fun onSuccess(withError: ConfigError?) {
            isInitialized = true
            emitInitEvent(
                appEvent = InitStatusChange(
                    isInitialized = true, withError = withError
                )
            )
            // The pending slot is cleared before the replay. Because isInitialized is already
            // true, playVideo plays immediately instead of storing the video again.
            videoToPlay?.also { video ->
                videoToPlay = null
                StreamSentryClient.playVideo(video = video)
            }

            // Starts an authentication check only when none is pending, so concurrent checks are
            // not started.
            if (!isPerformingCheckAuthentication)
                checkAuthenticationStatus()
        }
    }

    /**
     * Gets video Type from video object passed in
     * @param video Video being played from stream sentry
     * @return VideoType
     */
    private fun getVideoType(video: VideoInfo): StreamSentryShared.videoType? {
        // Only linear videos are supported. Every other kind returns null, which stops playback in
        // playVideoInternal.
        return when (video) {
            is VideoInfo.Linear -> {
                StreamSentryShared.videoType.LINEAR
            }
            else -> null
        }
    }

    /**
     * Builds the streamsentry external metadata object
     * @param video Video to be played by stream sentry
     */
    private fun getExternalMetadataObject(video: VideoInfo): ExternalMetadataObject? {

        // Builds the metadata from the video's analytics map and service key. Values missing from
        // the map become null, and a missing publication date is replaced by the current date.
        return when (video) {
            is VideoInfo.Linear -> {
                val assetMetadata = AssetMetadata(
                    guid = video.adobeMap[AdobeContextData.VIDEO_GUID.value] as? String,
                    thingUid = video.serviceKey,
                    videoId = video.id,
                    title = video.adobeMap[AdobeContextData.VIDEO_TITLE.value] as? String,
                    programName = video.adobeMap[AdobeContextData.VIDEO_PROGRAM.value] as? String,
                    videoFormat = when (video.isAuth == true) {
                        // The check isAuth == true treats a null isAuth as free content.
                        true -> StreamSentryShared.auth
                        else -> StreamSentryShared.free
                    },
                    pubDate = dateFormatter.format(video.pubDate ?: Date()),
                    publicationDate = dateFormatter.format(video.pubDate ?: Date()),
                    videoPublishDate = video.adobeMap[AdobeContextData.VIDEO_PUBLISH_DATE.value] as? String,
                    autoPlay = true,
                    interactive = true,
                    siteSection = "News",
                    contentId = video.id,
                    playhead = 0L,
                    adId = "",
                    activeAd = false,
                    callSign = ssConfig?.channelNames?.get(video.serviceKey),
                    pageName = eventTracker.currentPageName
                )

                // The stream URL is looked up by serviceKey and becomes an empty string when none
                // is configured. The muted flag follows volumeState, and the initiate value
                // defaults to manual.
                ExternalMetadataObject(
                    assetMetadata = assetMetadata, playbackMetadata = PlaybackMetadata(
                        0L,
                        ssConfig?.linearStreamUrls?.get(video.serviceKey).orEmpty(),
                        StreamSentryShared.VideoFormat.DASH,
                        volumeState == VolumeState.MUTED,
                        video.initiate?.value ?: VideoInitiate.MANUAL.value,
                        StreamSentryShared.normal,
                        0L
                    )
                )
            }

            else -> null
        }
    }

    /**
     * Each emission launches on a new main-thread scope, so the flow updates after this function
     * returns, not synchronously.
     */
    private fun emitInitEvent(appEvent: InitStatusChange): Job = MainScope().launch {
        initEvents.emit(value = appEvent)
    }

    /**
     * Works the same way as emitInitEvent, updating authEvents asynchronously on the main thread.
     */
    private fun emitAuthEvent(appEvent: AuthStatusChange): Job = MainScope().launch {
        authEvents.emit(value = appEvent)
    }

    abstract class SSClientEvent
    /**
     * The error is private, so collectors of initEvents can read only isInitialized.
     */
    class InitStatusChange(
        val isInitialized: Boolean,
        private val withError: ConfigError? = null
    ) : SSClientEvent()

    /**
     * Emitted as true after a successful MVPD flow and as false after logout.
     */
    class AuthStatusChange(val isLoggedIn: Boolean) : SSClientEvent()
}
