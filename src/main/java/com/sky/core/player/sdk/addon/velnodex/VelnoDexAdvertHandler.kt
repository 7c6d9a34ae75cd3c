/*
 * Sets up a server-side ad insertion session for a playout, exposes its advert data and releases
 * it. initialiseVelnoDex checks the ads URL, gets a Vod or Live session from the DI container by
 * playback type, and starts the native session. On success, configSession wires in the listener
 * and adapter and rewrites the playout session with the player URL. Every path ends by passing the
 * playout data to the caller's callback, and didCompleteInitialisation stops the asynchronous
 * paths from calling it twice. Errors go to both the addon error dispatcher and the session
 * listener.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.error.AddonLoadingError
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.internal.exception.AddonException
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.sdk.addon.AddonErrorDispatcher
import com.sky.core.player.sdk.addon.di.VelnoDexSessionListenerArgs
import com.sky.core.player.sdk.addon.networkLayer.NetworkApiException
import com.sky.core.player.sdk.shared.StitchedUtils
import java.lang.ref.WeakReference
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.instanceOrNull

class VelnoDexAdvertHandler(
    private val args: VelnoDexAdvertHandlerArgs
) : VelnoDexAdvertHandlerInterface {

    /**
     * Set once the callback has run, so a later native success or failure callback does not
     * complete again; nothing in this class resets it.
     */
    private var didCompleteInitialisation = false

    /**
     * Holds the last session created for a supported playback type and stays set after
     * releaseVelnoDex.
     */
    private var yoSession: VelnoDexSessionInterface? = null

    private val sessionListener: VelnoDexSessionListener by args.kodein.instance(
        arg = VelnoDexSessionListenerArgs(args.preferredMediaType, args.kodein)
    )

    private val addonErrorDispatcher: AddonErrorDispatcher by args.kodein.instance()

    private val deviceContext: DeviceContext by args.kodein.instance()

    /**
     * Held weakly and may be absent, so failover reporting does nothing when no delegate is bound
     * or it has been collected.
     */
    private var addonManagerDelegate = args.kodein.direct.instanceOrNull<WeakReference<out AddonManagerDelegate>>()

    /**
     * Adverts are returned only while the session reports itself initialised; otherwise the result
     * is an empty list.
     */
    override fun getAdvertsData() =
        yoSession?.takeIf { isSessionValid() }?.advertsData ?: emptyList()

    private fun configSession(
        session: VelnoDexSessionInterface,
        adapter: VelnoDexPlayerAdapterInterface,
        playoutResponseData: CommonPlayoutResponseData,
        onCompleted: (CommonPlayoutResponseData) -> Unit,
    ) {
        // In either branch, onCompleted then receives the same playoutResponseData object, which
        // the true branch has changed in place.
        when (session.isInitialised) {
            true -> {
                session.addAnalyticListener(
                    args.kodein.di.direct.instance(
                        arg = VelnoDexListenerArgs(
                            session = session,
                            sessionListener = sessionListener
                        )
                    )
                )

                session.setPlayerAdapter(adapter)
                // Replaces the playout session in place with an SSAI-modified one carrying the
                // player URL and the original ads URL.
                updatePlayoutResponse(playoutResponseData, session.playerUrl)

                if (playoutResponseData.playbackType.isVod) {
                    // Only VOD ad breaks are sent here, converted from stitched stream time to
                    // content time first.
                    sessionListener.onAdDataReceived(StitchedUtils.normaliseSSAIAdBreaksToContentTime(session.advertsData))
                }
            }
            false -> {
                reportError(
                    errorCode = "VELNODEX_INITALISATION_ERROR",
                    message = "Failed to initialise VelnoDex session",
                    isFatal = true
                )
                // Only an SSAIModified session can take the result code; other session types are
                // left unchanged.
                setSessionResultCode(playoutResponseData, session.sessionResultCode)
            }
            else -> {}
        }
        onCompleted(playoutResponseData)
    }

    private fun createVelnoDexSession(adsUrl: String, playbackType: CommonPlaybackType): VelnoDexSessionInterface? {
        val sessionArgs = VelnoDexSessionArgs(
            playbackType = playbackType,
            clickbackUrl = adsUrl,
            userAgent = deviceContext.getUserAgent()
        )

        // Vod and Clip share the Vod binding, and Linear and SingleLiveEvent share the Live
        // binding; any other type gives null, which initialiseVelnoDex reports as unsupported.
        return when (playbackType) {
            CommonPlaybackType.Vod,
            CommonPlaybackType.Clip -> args.kodein.di.direct.instance(arg = sessionArgs, tag = "Vod")
            CommonPlaybackType.Linear,
            CommonPlaybackType.SingleLiveEvent -> args.kodein.di.direct.instance(arg = sessionArgs, tag = "Live")
            else -> null
        }
    }

    private fun getValidAdsUrlOrNull(playoutResponseData: CommonPlayoutResponseData): String? =
        playoutResponseData.session.adsUrl.takeIf { it.isNullOrBlank().not() }

    private fun reportAdsFailoverError() {
        // The failover goes to the delegate and, as a loading error, to the dispatcher.
        addonManagerDelegate?.get()?.onAdFailoverReason("ADS_FAILOVER", "velnodex")
        addonErrorDispatcher.sendAddonError(
            error = AddonLoadingError(
                args.addon.name(),
                AddonException("ADS_FAILOVER", "velnodex")
            )
        )
    }

    private fun reportError(
        errorCode: String,
        message: String?,
        isFatal: Boolean,
        nativeSessionError: Throwable? = null
    ) {
        // Each error is sent twice: once as a loading error and once as an advert error, with the
        // listener's two trailing arguments null.
        addonErrorDispatcher.sendAddonError(
            error = AddonLoadingError(
                args.addon.name(),
                nativeSessionError
            )
        )
        sessionListener.onAdvertError(
            CommonPlayerError(
                errorCode = errorCode,
                message = message,
                nativeError = nativeSessionError,
                isFatal = isFatal
            ),
            null,
            null
        )
    }

    private fun setSessionResultCode(playoutResponseData: CommonPlayoutResponseData, resultCode: Int) {
        val session = playoutResponseData.session

        if (session is CommonPlayoutResponseData.Session.SSAIModified) {
            session.resultCode = resultCode
        }
    }

    private fun updatePlayoutResponse(playoutResponseData: CommonPlayoutResponseData, playerUrl: String) {
        playoutResponseData.session = playoutResponseData.session.makeSSAIModified(
            playerUrl,
            playoutResponseData.session.adsUrl
        )
    }

    override fun initialiseVelnoDex(
        adapter: VelnoDexPlayerAdapterInterface,
        playoutResponseData: CommonPlayoutResponseData,
        callback: (CommonPlayoutResponseData) -> Unit
    ) {
        val adsUrl = getValidAdsUrlOrNull(playoutResponseData)
        // Stored only when the URL is valid and the type is supported; otherwise yoSession keeps
        // any earlier value.
        val session = adsUrl?.let { createVelnoDexSession(it, playoutResponseData.playbackType) }?.also {
            this@VelnoDexAdvertHandler.yoSession = it
        }

        when {
            adsUrl == null -> {
                reportError("VELNODEX_INITALISATION_ERROR", "Ads url is null or empty", true)
                callback(playoutResponseData)
            }
            session == null -> {
                reportError("VELNODEX_INITALISATION_ERROR", "SSAI is not supported for playback type: ${playoutResponseData.playbackType}", true)
                callback(playoutResponseData)
            }
            else -> {
                // A non-null return is a player URL that is ready at once; otherwise the result
                // arrives through onSuccess or onFailure.
                session.createNativeSession(
                    onSuccess = {
                        configSession(session, adapter, playoutResponseData) { modifiedPlayoutResponseData ->
                            if (!didCompleteInitialisation) {
                                didCompleteInitialisation = true
                                callback(modifiedPlayoutResponseData)
                            }
                        }
                    },
                    onFailure = {
                        when (it) {
                            is NetworkApiException -> {
                                // Only network failures add a failover report; every failure is
                                // then reported as a fatal initialisation error.
                                reportAdsFailoverError()
                            }
                        }

                        reportError("VELNODEX_INITALISATION_ERROR", it.message, true, it)
                        if (!didCompleteInitialisation) {
                            didCompleteInitialisation = true
                            callback(playoutResponseData)
                        }
                    },
                )?.run {
                    // Completes at once, setting the flag so that a later onSuccess or onFailure
                    // does not call the callback again.
                    updatePlayoutResponse(playoutResponseData, this)
                    didCompleteInitialisation = true
                    callback(playoutResponseData)
                }
            }
        }
    }

    override fun isSessionValid(): Boolean = yoSession?.isInitialised ?: false

    override fun releaseVelnoDex(shouldReport: Boolean) {
        // The session is shut down whatever shouldReport is; the listener is told of the release
        // only when shouldReport is true.
        yoSession?.shutDown()
        if (shouldReport) {
            sessionListener.onSessionReleased()
        }
    }

    companion object
}
