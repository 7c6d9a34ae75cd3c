/*
 * Sets up video playback for the host app. The constructor starts the core video SDK, and the
 * SDK's ready callbacks then set DRM defaults, advertising IDs and, when configured, Adobe
 * authentication before reporting to the LoaderListener. A playback request goes from playVideo
 * through metadata capture, an optional entitlement check and token authorization, an optional
 * remote media-token validation, and finally player creation. Player creation needs setPlayerView
 * to have been called first, because the view's context and container are read when the player is
 * built. DVR mode, friendly obstruction views and app data protection are kept in fields so a
 * player created later receives them, and results leave as StreamSentryShared events read through
 * the typed subscribe methods.
 */
package com.calrara.streamsentrycore

import android.app.Application
import android.content.Context
import android.view.ViewGroup
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.gson.Gson
import com.calrara.streamsentrycore.auth.AuthManagerImpl
import com.calrara.streamsentrycore.auth.SSAuthManager
import com.calrara.streamsentrycore.config.AppDataProtection
import com.calrara.streamsentrycore.config.StreamSentryConfiguration
import com.calrara.streamsentrycore.error.SSErrorManager
import com.calrara.streamsentrycore.mediatokenverifier.MediaTokenValidator
import com.calrara.streamsentrycore.model.ConfigError
import com.calrara.streamsentrycore.model.ExternalMetadataObject
import com.calrara.streamsentrycore.model.LoaderListener
import com.calrara.streamsentrycore.model.MVPD
import com.calrara.streamsentrycore.player.CoreVideoPlayer
import com.calrara.streamsentrycore.player.SSPlayer
import com.calrara.streamsentrycore.shared.CoreVideoConfiguration
import com.calrara.streamsentrycore.shared.StreamSentryShared
import com.calrara.streamsentrycore.util.DRMUtil
import com.calrara.streamsentrycore.util.SSEventBus
import com.calrara.streamsentrycore.util.VPIP
import com.sky.core.player.addon.common.ads.FriendlyObstructionView
import com.sky.core.player.sdk.common.DVRWindowMode
import com.sky.core.player.sdk.data.LoggingConfiguration
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Building an instance starts SDK initialization at once. loaderListener and loggingConfiguration
 * are used only by that startup path and are not kept as fields.
 */
class SSController(private val buildContext: Application, private var configuration: StreamSentryConfiguration, private var environment: StreamSentryShared.environment, private val mParticleId: String, loaderListener: LoaderListener, private var isAuthEnabled: Boolean, private var analyticsAppId: String, loggingConfiguration: LoggingConfiguration) {
    private var customMvpdHash: String? = null
    /**
     * Kept here so views registered before a player exists are handed to it in initPlayer. Add and
     * remove keep this list and the live player in step.
     */
    private var friendlyObstructionViews: MutableList<FriendlyObstructionView> = mutableListOf()
    private val TAG = "SSController"
    private var authManager: SSAuthManager? = null
    private var mvpd: MVPD? = null
    private var videoContext: Context? = null
    private var playerView: ViewGroup? = null
    /**
     * Set by playVideo. selectPlayer builds no player while it is null.
     */
    private var eventID: StreamSentryShared.videoType? = null
    private var player: SSPlayer? = null
    private var externalAdvertiseID: String? = null
    private var currentMetadata: ExternalMetadataObject? = null
    /**
     * Taken from playback metadata and overwritten by playerRestoreSession. Read when the next
     * player is initialized.
     */
    private var resumeFromMs: Long? = null
    private var mediaURL: String? = null
    private var mutedAutoPlay: Boolean = false
    private var videoInitiate: String? = null
    private var videoScreen: String? = null
    /**
     * Assigned in initCVSDK, which runs from init, so it is set before any other method can read
     * it. createPlayer hands it each new metadata object.
     */
    private lateinit var videoProvider: VPIP
    private var appDataProtection: AppDataProtection? = null
    /**
     * Stored so a player created later starts with the last mode set through setDVRWindowMode.
     */
    private var dvrWindowMode: DVRWindowMode = DVRWindowMode.DEFAULT


    init {
        // Initialization is asynchronous; the LoaderListener learns the outcome later through one
        // of the three SDK callbacks.
        initCVSDK(loaderListener, loggingConfiguration)
    }

    private fun initCVSDK(loaderListener: LoaderListener, loggingConfiguration: LoggingConfiguration) {
        videoProvider = VPIP()
        CoreVideoConfiguration.initCoreSdk(
            buildContext,
            videoProvider,
            configuration,
            analyticsAppId,
            loggingConfiguration,
            {
                // Success path: announce InitReady, then continue with DRM, ad IDs and auth.
                StreamSentryShared.sendEvent(StreamSentryShared.SSPlayerStatusEvent(StreamSentryShared.SSPlayerStatus.InitReady, Any()))
                initComponents(loaderListener)
            },
            { error  ->
                SSErrorManager.sendErrorPlayerInitFailure("${Thread.currentThread().stackTrace[StreamSentryShared.stackTrace].className}|${Thread.currentThread().stackTrace[StreamSentryShared.stackTrace].lineNumber}", currentMetadata?.assetMetadata?.guid, SSErrorManager.getContentType(eventID, currentMetadata))
                loaderListener.onError(
                    ConfigError(
                        errorCode = 1,
                        homeUrl = "CVSDK Init error",
                        errorMessage = "CVSDK Initialization failed. ${error.errorMessage}"
                    )
                ) },
            {
                // A DRM-only failure still counts as ready: InitReady is sent and startup
                // continues, carrying a ConfigError that initAuth may report later.
                error ->
                StreamSentryShared.sendEvent(StreamSentryShared.SSPlayerStatusEvent(StreamSentryShared.SSPlayerStatus.InitReady, Any()))
                initComponents(
                    loaderListener,
                    ConfigError(
                        errorCode = 1,
                        homeUrl = "CVSDK DRM Init error",
                        errorMessage = "DRM initialization failure. ${error.errorCode}"
                    )
                ) }
        )
    }

    /**
     * withError carries a DRM failure from initCVSDK and is only acted on in the auth path.
     */
    private fun initComponents(loaderListener: LoaderListener, withError: ConfigError? = null) {
        StreamSentryShared.mParticleId = mParticleId
        updateDRM()
        // Refreshes ad IDs with no timeout and no completion action, so startup does not wait for
        // the lookup.
        getAdvertiseID()

        val authConfiguration = configuration.authentication
        // authManager is created only when the caller asked for auth and a software statement is
        // configured. Otherwise it stays null, and every auth-related method on this class becomes
        // a no-op.
        if (isAuthEnabled && authConfiguration.adobe.softwareStatement.isNotEmpty()) {
            authManager = AuthManagerImpl()
            initAuth(authManager!!, loaderListener, withError)
        } else {
            // client was not configured for Adobe auth, don't initialise authManager
            loaderListener.onSuccess()
        }
    }

    /**
     * The configuration replaces DRMUtil's shared base URL and device only when the values are
     * non-null and non-empty. Otherwise whatever DRMUtil already holds is kept.
     */
    private fun updateDRM() {
        val drmConfiguration = configuration.authentication.drm
        val baseUrl = drmConfiguration.drmBaseUrl
        val device = drmConfiguration.device

        if (baseUrl?.isNotEmpty() == true) { DRMUtil.baseUrl = baseUrl }
        if (device?.isNotEmpty() == true) { DRMUtil.device = device }
    }

    private fun initAuth(authManager: SSAuthManager, loaderListener: LoaderListener, withError: ConfigError?) {
        val adobeConfiguration = configuration.authentication.adobe

        val listener = object : SSAuthManager.InitListener {
            override fun onSuccess(performRestoreSession: Boolean) {
                // Restores the stored MVPD so that an earlier provider choice is passed to players
                // created afterward.
                mvpd = SharedPreferencesUtil.getMVPD()

                // A pending startup error is reported instead of success unless its homeUrl
                // contains the text DRM Init error. Either way the loader gets exactly one
                // callback.
                if (withError != null && !withError.homeUrl.contains("DRM Init error")) {
                    loaderListener.onError(withError)
                    return
                }
                loaderListener.onSuccess()
            }

            override fun onFailure(message: String) {
                loaderListener.onError(
                    ConfigError(
                        errorCode = 1,
                        homeUrl = "Auth Initialization success. ${message}",
                        errorMessage = "Auth Init error"
                    )
                )
            }
        }

        // An empty requestor ID is only reported; initialization still goes ahead with the same
        // configuration.
        if (adobeConfiguration.requestorId.isEmpty()) {
            SSErrorManager.sendErrorModuleNotAvailable("${Thread.currentThread().stackTrace[StreamSentryShared.stackTrace].className}|${Thread.currentThread().stackTrace[StreamSentryShared.stackTrace].lineNumber}", currentMetadata?.assetMetadata?.guid, SSErrorManager.getContentType(eventID, currentMetadata))
        }

        authManager.initialize(buildContext, adobeConfiguration, listener)
    }

    @Suppress("unused")
    fun playVideo(eventID: StreamSentryShared.videoType, options: ExternalMetadataObject) {
        // Releases any current player before handling the new request. It then waits for the
        // Google ad ID lookup, bounded by the 500 timeout, so the ad parameters are filled before
        // the player is built.
        this.eventID = eventID
        this.playerRelease()

        getAdvertiseID(500) {
           playVideoInternal(eventID, options)
        }
    }

    private fun playVideoInternal(eventID: StreamSentryShared.videoType, options: ExternalMetadataObject) {
        setCurrentMetadata(options)

        // LINEAR and LONGFORM content whose entitlement equals StreamSentryShared.free plays at
        // once; any other entitlement goes through checkAuth and token authorization first. Every
        // other video type plays without auth.
        when (eventID) {
            StreamSentryShared.videoType.LINEAR, StreamSentryShared.videoType.LONGFORM -> {
                if (options.assetMetadata.videoFormat == StreamSentryShared.free) {
                    createPlayer(options)
                } else {
                    checkAuth(eventID, options)
                }
            }

            else -> {
                createPlayer(options)
            }
        }
    }

    private fun getAdvertiseID(timeout: Long? = null, onComplete: () -> Unit = {}) {
        // Amazon parameters are refreshed on every call. The Google lookup runs only when Play
        // services reports SUCCESS. onComplete is called once on either path, even when no ad info
        // came back, and in that case the previous googleAdId and googleLimitedAds stay in place.
        AmazonAdvertisingId().updateAmazonAdParameters(buildContext)

        if (isGoogleApiAvailable() == ConnectionResult.SUCCESS) {
            val adVertisingId = GoogleAdvertisingId(buildContext)
            adVertisingId.updateGoogleAdParameters(timeout) { adInfo ->
                if (adInfo != null) {
                    StreamSentryShared.googleAdId = adInfo.id.toString()
                    StreamSentryShared.isGoogleLimitedAds = adInfo.isLimitAdTrackingEnabled
                }
                onComplete()
            }
        } else {
            onComplete()
        }
    }

    private fun setCurrentMetadata(streamMetadata: ExternalMetadataObject) {
        // Copies the playback fields out so that player init, restore and validation can read them
        // later. A missing videoInitiate falls back to StreamSentryShared.manual, and a missing
        // videoScreen falls back to StreamSentryShared.normal.
        currentMetadata = streamMetadata
        externalAdvertiseID = currentMetadata!!.assetMetadata.externalAdId
        resumeFromMs = currentMetadata!!.playbackMetadata.resumeFromMs
        mediaURL = currentMetadata!!.playbackMetadata.mediaUrl
        mutedAutoPlay = currentMetadata!!.playbackMetadata.mutedAutoPlay
        videoInitiate = currentMetadata!!.playbackMetadata.videoInitiate ?: StreamSentryShared.manual
        videoScreen = currentMetadata!!.playbackMetadata.videoScreen ?: StreamSentryShared.normal

        val data = HashMap<Any, Any>()
        data[StreamSentryShared.mediaMetadata] = currentMetadata!!
        // Publishes MediaMetadataReady with the whole metadata object under the mediaMetadata key.
        StreamSentryShared.sendEvent(StreamSentryShared.SSPlayerStatusEvent(StreamSentryShared.SSPlayerStatus.MediaMetadataReady, data))
    }

    private fun checkAuth(eventID: StreamSentryShared.videoType, streamMetadata: ExternalMetadataObject) {
        // Only onAuthenticated is handled, so playback continues only once an MVPD is confirmed.
        // With authManager null the call does nothing and no player is created.
        authManager?.checkAuthenticationStatus(object : SSAuthManager.CheckAuthenticationStatusCallback {
            override fun onAuthenticated(newMvpd: MVPD) {
                mvpd = newMvpd
                validateToken(streamMetadata)
            }
        })
    }

    private fun validateToken(streamMetadata: ExternalMetadataObject) {
        // The resource ID sent for authorization is the MRSS string from createMRSS. It is built
        // from the requestor ID and the asset's title, guid and rating, each of which defaults to
        // an empty string.
        val acsServerUrl = configuration.authentication.adobe.requestorId
        val encodedTitle = streamMetadata.assetMetadata.title ?: ""
        val guid = streamMetadata.assetMetadata.guid ?: ""
        val rating = streamMetadata.assetMetadata.ratings ?: ""
        val encodedResourceID = createMRSS(acsServerUrl, encodedTitle, guid, rating)

        authManager?.authorizeResource(encodedResourceID,object : SSAuthManager.AuthorizeResourceCallback {
            override fun onSuccess(token: String, reason: Int) {
                // The validator payload is built only when server-side validation is on and both
                // mediaURL and the MVPD are known. Otherwise data is the bare token. For example,
                // with validation on but mediaURL null, data is the token string, so the next
                // check sends it straight to validatedTokenLive.
                val data = if (currentMetadata?.playbackMetadata?.serverSideValidation ?: false && mediaURL != null && mvpd != null) {
                    MediaTokenValidator.Data(token, guid, mediaURL!!, mvpd!!.name.toString())
                } else {
                    token
                }

                if (currentMetadata?.playbackMetadata?.serverSideValidation ?: false && data is MediaTokenValidator.Data) {
                    MediaTokenValidator.validate(data) { response, validatedData ->
                        onMediaTokenValidatorResponse(response, validatedData.token)
                    }
                } else {
                    validatedTokenLive(data as? String)
                }
            }
            override fun onFailure(message: String, reason: Int) {
                // An authorization failure stops the flow here. The AuthZTokenError event carries
                // the message and numeric reason, for example "denied reason: 3", and no player is
                // created.
                StreamSentryShared.sendEvent(StreamSentryShared.SSPlayerStatusEvent(StreamSentryShared.SSPlayerStatus.AuthZTokenError, "$message reason: $reason"))
                SSErrorManager.sendErrorMediaTokenValidation("${Thread.currentThread().stackTrace[StreamSentryShared.stackTrace].className}|${Thread.currentThread().stackTrace[StreamSentryShared.stackTrace].lineNumber}", message)
            }
        })
    }

    @Suppress("SameParameterValue")
    private fun createMRSS(requestor_id: String, title: String, videoGuid: String, rating: String): String {
        val start: String = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
        val requestor: String = "<title>${requestor_id}</title>"
        val titleData: String = "<title>${URLEncoder.encode(title, "UTF-8")}</title><guid>${videoGuid}</guid>"
        val rating: String = "<media:rating scheme=\"urn:v-chip\">${rating}</media:rating></item></channel></rss>"

        return "${start}${requestor}<item>${titleData}${rating}"
    }

    fun setDRM(licenseGuid: String, encKey: String) {
        // Writes DRMUtil's shared fields, so the keys apply to every player that reads DRMUtil
        // afterward, not only the current one.
        DRMUtil.drmKey = licenseGuid
        DRMUtil.encKey = encKey
    }

    private fun createPlayer(externalMetadata: ExternalMetadataObject) {
        // The metadata must be on the video provider before selectPlayer builds the player that
        // reads it.
        videoProvider.externalMetadataObject = externalMetadata
        player = selectPlayer()
    }

    private fun selectPlayer(): SSPlayer? {

        // A new player needs both a view context from setPlayerView and an eventID from playVideo.
        // If either is missing, the existing player reference is returned unchanged.
        if (videoContext != null && eventID != null) {
            player = CoreVideoPlayer(videoContext!!, configuration, videoProvider)
            initPlayer(buildContext, eventID!!, externalAdvertiseID, resumeFromMs)
        }
        return player
    }

    private fun initPlayer(context: Context, eventID: StreamSentryShared.videoType, externalAdvertiseID: String?, resumeFromMs: Long?) {
        // init gets the buildContext context, while createPlayer below gets the view's context. The
        // current MVPD is passed along with the ad ID and resume position.
        player?.init(context, eventID, externalAdvertiseID, resumeFromMs, mvpd)
        player?.setDVRWindowMode(dvrWindowMode)

        player?.setFriendlyObstructionViews(friendlyObstructionViews)

        // A session starts only when a container view is set. Without one, a player-init failure
        // is reported and the player is not attached to any view.
        if (playerView != null) {
            player?.createPlayer(videoContext, playerView!!)
            currentMetadata?.let { player?.startSession(it, appDataProtection, customMvpdHash) }
            StreamSentryShared.sendEvent(StreamSentryShared.SSPlayerStatusEvent(StreamSentryShared.SSPlayerStatus.InitReady, Any()))
        } else {
            SSErrorManager.sendErrorPlayerInitFailure("${Thread.currentThread().stackTrace[StreamSentryShared.stackTrace].className}|${Thread.currentThread().stackTrace[StreamSentryShared.stackTrace].lineNumber}", currentMetadata?.assetMetadata?.guid, SSErrorManager.getContentType(eventID, currentMetadata))
        }

    }

    @Suppress("unused")
    fun updatemParticleId(mParticleId: String) {
        StreamSentryShared.mParticleId = mParticleId
    }

    fun updateAppDataProtectionChanges(appDataProtection: AppDataProtection) {
        // Kept for the next startSession or restoreSession, and also forwarded to any current
        // player.
        this.appDataProtection = appDataProtection
        player?.updateAppDataProtection(this.appDataProtection, customMvpdHash)
    }

    private fun onMediaTokenValidatorResponse(response: String?, token: String) {
        var responseJson: MediaTokenValidator.Response?
        try {
            // A null response, unparsable JSON or valid == false all lead to invalidTokenLive;
            // only a parsed response with valid true goes on to create the player. Parse errors
            // are logged with their stack trace before falling through.
            responseJson = Gson().fromJson(response, MediaTokenValidator.Response::class.java)
        } catch (e: Exception) {
            responseJson = null
            SSErrorManager.sendErrorMediaTokenValidation(e.stackTraceToString(), "Error with Media token validator response: $response")
        }

        if (responseJson != null && responseJson.valid) {
            validatedTokenLive(token)
        } else {
            invalidTokenLive(responseJson)
        }
    }

    private fun validatedTokenLive(token: String?) {
        // Publishes AuthZTokenVerified with the token, then builds the player from the metadata
        // saved by setCurrentMetadata.
        StreamSentryShared.sendEvent(StreamSentryShared.SSPlayerStatusEvent(StreamSentryShared.SSPlayerStatus.AuthZTokenVerified, token ?: ""))
        currentMetadata?.let { createPlayer(it) }
    }

    private fun invalidTokenLive(responseJson: MediaTokenValidator.Response?) {
        // Only reports the failure. No player is created, so the playback request ends here.
        SSErrorManager.sendErrorMediaTokenValidation("${Thread.currentThread().stackTrace[StreamSentryShared.stackTrace].className}|${Thread.currentThread().stackTrace[StreamSentryShared.stackTrace].lineNumber}", "Error with Media token validator response: $responseJson")
    }

    private fun isGoogleApiAvailable(): Int {
        // If querying Play services fails, including when its classes are absent at runtime, the
        // result is a code other than ConnectionResult.SUCCESS, and getAdvertiseID skips the
        // Google lookup.
        return try {
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(buildContext)
        } catch (e: Exception) {
            8
        } catch (e: NoClassDefFoundError) {
            8
        }
    }

    @Suppress("unused")
    fun checkAuthenticationStatus(callback: SSAuthManager.CheckAuthenticationStatusCallback) {
        // Wraps the caller's callback so that this controller's mvpd is updated before the caller
        // hears of the new provider.
        val listener = object : SSAuthManager.CheckAuthenticationStatusCallback {
            override fun onAuthenticated(newMvpd: MVPD) {
                mvpd = newMvpd
                callback.onAuthenticated(newMvpd)
            }

            override fun onNotAuthenticated(errorCode: String) = callback.onNotAuthenticated(errorCode)
        }
        authManager?.checkAuthenticationStatus(listener)
    }

    @Suppress("unused")
    fun getAuthentication(callback: SSAuthManager.GetAuthenticationCallback?) {
        authManager?.getAuthentication(callback)
    }

    //event bus
    private fun subscribeToEvents(
        scope: CoroutineScope,
        block: suspend (StreamSentryShared.SSEvent) -> Unit
    ): Job {
        // Each call opens its own bus subscription. The public wrappers below filter by event
        // subclass and discard the returned Job, so only the caller's scope can stop delivery.
        return SSEventBus.subscribe(scope, block)
    }

    @Suppress("unused")
    fun subscribeToErrorEvents(
        scope: CoroutineScope, block: (StreamSentryShared.SSErrorObserverEvent) -> Unit
    ) {
        // Events of any other subclass are dropped without reaching block.
        subscribeToEvents(scope) { data ->
            if (data is StreamSentryShared.SSErrorObserverEvent) {
                block(data)
            }
        }
    }

    @Suppress("unused")
    fun subscribeToAuthEvents(
        scope: CoroutineScope, block: (StreamSentryShared.SSAuthObserverEvent) -> Unit
    ) {
        subscribeToEvents(scope) { data ->
            if (data is StreamSentryShared.SSAuthObserverEvent) {
                block(data)
            }
        }
    }

    @Suppress("unused")
    fun subscribeToAdObserverEvents(
        scope: CoroutineScope, block: (StreamSentryShared.SSAdObserverEvent) -> Unit
    ) {
        subscribeToEvents(scope) { data ->
            if (data is StreamSentryShared.SSAdObserverEvent) {
                block(data)
            }
        }
    }

    @Suppress("unused")
    fun subscribeToPlaybackStatusEvents(
       scope: CoroutineScope, block: (StreamSentryShared.SSPlaybackStatusEvent) -> Unit
    ) {
        subscribeToEvents(scope) { data ->
            if (data is StreamSentryShared.SSPlaybackStatusEvent) {
                block(data)
            }
        }
    }

    @Suppress("unused")
    fun subscribeToContentStatusEvents(
        scope: CoroutineScope, block: (StreamSentryShared.SSContentLoadStatusEvent) -> Unit
    ) {
        subscribeToEvents(scope) { data ->
            if (data is StreamSentryShared.SSContentLoadStatusEvent) {
                block(data)
            }
        }
    }

    @Suppress("unused")
    fun subscribeToPlayerStatusEvents(
        scope: CoroutineScope, block: (StreamSentryShared.SSPlayerStatusEvent) -> Unit
    ) {
        subscribeToEvents(scope) { data ->
            if (data is StreamSentryShared.SSPlayerStatusEvent) {
                block(data)
            }
        }
    }

    @Suppress("unused")
    fun subscribeToSSPlaybackProgressObserverEvents(
        scope: CoroutineScope, block: (StreamSentryShared.SSPlaybackProgressObserverEvent) -> Unit
    ) {
        subscribeToEvents(scope) { data ->
            if (data is StreamSentryShared.SSPlaybackProgressObserverEvent) {
                block(data)
            }
        }
    }

    @Suppress("unused")
    fun addFriendlyObstructionView(friendlyView: FriendlyObstructionView) {
        // Both the stored list and the live player are updated, so a later player starts with the
        // same set.
        friendlyObstructionViews.add(friendlyView)
        player?.addFriendlyObstructionView(friendlyView)
    }

    @Suppress("unused")
    fun removeFriendlyObstructionView(friendlyView: FriendlyObstructionView) {
        friendlyObstructionViews.remove(friendlyView)
        player?.removeFriendlyObstructionView(friendlyView)
    }

    @Suppress("unused")
    fun setFriendlyObstructionViews(friendlyViews: MutableList<FriendlyObstructionView>) {
        // Stores the caller's list itself, not a copy, so later add and remove calls also change
        // that list.
        friendlyObstructionViews = friendlyViews
        player?.setFriendlyObstructionViews(friendlyViews)
    }

    @Suppress("unused")
    fun logout(logoutCallback: SSAuthManager.LogoutCallback) {
        authManager?.logout(logoutCallback)
    }

    @Suppress("unused")
    fun setSelectedProvider(mvpd: String, callback: SSAuthManager.CheckAuthenticationStatusCallback, setSelectedProviderCallback: SSAuthManager.SetSelectedProviderCallback) {
        authManager?.setSelectedProvider(mvpd, callback, setSelectedProviderCallback)
    }

    @Suppress("unused")
    fun completeAuthentication(callback: SSAuthManager.CheckAuthenticationStatusCallback) {
        authManager?.completeAuthentication(callback)
    }

    @Suppress("unused")
    fun getMvpdResourceFilePath() :String? {
        return authManager?.getResourceFilePath()
    }

    fun play() {
        // A paused player is resumed as if returning from background, and an already playing
        // player is left alone. With no player, nothing happens.
        if (player != null) {
            if (isPaused()) {
                playerResume(true)
            } else {
                if (player!!.isPlaying) return
                player?.play()
            }
        }
    }

    fun pause() {
        player?.pause()
    }

    fun playerStop() {
        player?.stop()
    }

    fun playerRelease() {
        player?.release()
    }

    fun setPlayerView(playerView: ViewGroup) {
        // Must be called before playback starts, because selectPlayer and initPlayer read the
        // context and container saved here.
        this.playerView = playerView
        videoContext = playerView.context
    }

    /**
     * Returns false when no player exists.
     */
    fun isPaused(): Boolean = player?.isPaused ?: false

    fun playerResume(fromBackground: Boolean) {
        player?.resume(fromBackground)
    }

    fun playerRestoreSession(resumeFromMs: Long?) {
        // Saved so that a player created later starts from the same position.
        this.resumeFromMs = resumeFromMs
        player?.restoreSession(resumeFromMs, appDataProtection, customMvpdHash)
    }

    fun setClosedCaptionEnabled(enabled: Boolean) {
        player?.setClosedCaptioningEnabled(enabled)
    }

    @Suppress("unused")
    fun isClosedCaptioningEnabled(): Boolean = player?.isClosedCaptioningEnabled ?: false

    fun seekToLive() {
        player?.seekToLive()
    }

    fun unMute() {
        player?.unMute()
    }

    fun mute() {
        player?.mute()
    }

    fun setDVRWindowMode(dvrWindowMode: DVRWindowMode) {
        this.dvrWindowMode = dvrWindowMode
        player?.setDVRWindowMode(dvrWindowMode)
    }
}
