/*
 * Inserts server-side adverts through a VelnoDex session. fetchAds builds a bootstrap URL for the
 * playback type and rewrites the playout session to an SSAI-modified session holding that URL.
 * startSessionAndGetSSAIStreamCdnAsync then hands such a session to the injected handler and
 * returns a deferred that completes once the handler reports back. Player state, position and
 * timed metadata reach the adapter only while the handler says its session is valid. Session end,
 * kill, error and CDN switch release that session, and only error and CDN switch ask for it to be
 * reported.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.AdvertisingAddon
import com.sky.core.player.addon.common.ServerSideAdInsertion
import com.sky.core.player.addon.common.ads.AdBreakDataHolder
import com.sky.core.player.addon.common.ads.AdBreakResponse
import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.internal.data.CommonPlayerState
import com.sky.core.player.addon.common.internal.di.AddonInjector
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonTimedMetaData
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.addon.common.session.RemoteConfigData
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.addon.common.videoAdsConfiguration.SessionData

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

import org.kodein.di.instance

internal class VelnoDexAdvertAddOn(
    velnoDexConfiguration: SSAIConfiguration.VelnoDex,
    proposition: AppConfiguration.Proposition,
    preferredMediaType: String,
    injector: AddonInjector
) : Addon, AdvertisingAddon, ServerSideAdInsertion {

    private val adapter: VelnoDexPlayerAdapterInterface by injector.di.instance()

    /**
     * The handler is given this add-on, the preferred media type and the DI container. The
     * delegate resolves it from the container, and it answers every session-validity check below.
     */
    private val velnoDexHandler: VelnoDexAdvertHandlerInterface by injector.di.instance(
        arg = VelnoDexAdvertHandlerArgs(
            advertAddon = this,
            preferredMediaType = preferredMediaType,
            di = injector.di
        )
    )
    override fun name(): String = "velnodex"

    private val bootstrapUrlBuilder: BootstrapUrlBuilder by injector.di.instance(
        arg = VelnoDexBootstrapUrlArgs(
            proposition = proposition,
            ssaiConfiguration = velnoDexConfiguration
        )
    )

    /**
     * There is one deferred for the add-on's whole life. CompletableDeferred.complete only takes
     * effect the first time, so a later call to startSessionAndGetSSAIStreamCdnAsync returns the
     * value that completed it first.
     */
    private val completableDeferred = CompletableDeferred<CommonPlayoutResponseData>()

    /**
     * Holds the latest position in milliseconds from playbackCurrentTimeChanged. State changes
     * send it to the adapter, and it is 0 until the first position update arrives.
     */
    private var playerPosition = 0L

    /**
     * Returns null when the URL cannot be built, and then fetchAds leaves the session untouched.
     */
    private suspend fun adsUrl(
        userMetadata: UserMetadata?,
        sessionData: SessionData?,
        assetMetadata: AssetMetadata?,
        playoutResponse: CommonPlayoutResponseData,
        assetId: String,
        isPrefetch: Boolean
    ): String? =
        when (playoutResponse.playbackType) {
            // VOD needs only user metadata. Without it there is no URL.
            CommonPlaybackType.Vod, CommonPlaybackType.VodStb ->
                userMetadata?.let { bootstrapUrlBuilder.buildVodUrl(playoutResponse, it) }

            // Linear and LiveStb need both user metadata and session data. If either is null the
            // URL is null.
            CommonPlaybackType.Linear, CommonPlaybackType.LiveStb -> userMetadata?.let { user ->
                sessionData?.let {
                    bootstrapUrlBuilder.buildLiveUrl(assetId, isPrefetch, user, it, assetMetadata, playoutResponse)
                }
            }

            // A single live event needs the same two inputs as live but passes no asset id. Any
            // other playback type, such as Download, yields null.
            CommonPlaybackType.SingleLiveEvent -> userMetadata?.let { user ->
                sessionData?.let {
                    bootstrapUrlBuilder.buildSLEUrl(user, isPrefetch, it, assetMetadata, playoutResponse)
                }
            }

            else -> null
        }

    /**
     * Calls releaseVelnoDex only when the handler reports a valid session, and otherwise returns
     * null without calling it. shouldReport is true only on the error path.
     */
    private fun releaseVelnoDexSession(
        shouldReport: Boolean = false
    ) =
        when {
            velnoDexHandler.isSessionValid() -> velnoDexHandler
            else -> null
        }?.releaseVelnoDex(shouldReport)

    private fun stateChanged(playerState: CommonPlayerState) {
        // takeIf drops the adapter when no session is valid, so the state is not forwarded. toInt
        // narrows the stored Long position for the adapter.
        adapter.takeIf { velnoDexHandler.isSessionValid() }?.onStateChanged(playerState, playerPosition.toInt())
    }

    override suspend fun fetchAds(
        userMetadata: UserMetadata?,
        sessionData: SessionData?,
        assetMetadata: AssetMetadata?,
        playoutResponse: CommonPlayoutResponseData,
        assetId: String,
        isPrefetch: Boolean
    ): AdBreakResponse {
        val isDaiEnabled =
            CommonPlayoutResponseData.AdInstructions.orDefaults(playoutResponse.adInstructions).isDaiEnabled
        // With DAI off the playout response is returned untouched, so its session stays unmodified
        // and startSessionAndGetSSAIStreamCdnAsync will skip VelnoDex.
        if (!isDaiEnabled) return AdBreakResponse(playoutResponse, AdBreakDataHolder.empty())

        // The URL is built only after the DAI check, so no URL is built when DAI is off.
        val adsUrl = adsUrl(userMetadata, sessionData, assetMetadata, playoutResponse, assetId, isPrefetch)

        // A null URL leaves the session as it is, which later makes
        // startSessionAndGetSSAIStreamCdnAsync complete without VelnoDex. A non-null URL keeps the
        // current stream URL and adds the ads URL to it.
        adsUrl?.let {
            playoutResponse.session =
                playoutResponse.session.makeSSAIModified(playoutResponse.session.streamUrl, adsUrl)
        }

        // Ad breaks always come back empty here; adverts are read later through getSSAIAdverts
        // from the VelnoDex handler.
        return AdBreakResponse(playoutResponse, AdBreakDataHolder.empty())
    }

    /**
     * Timed ID3 tags to watch for are the names of every VelnoDexTags value.
     */
    override fun getExpectedTimedID3Tags() = VelnoDexTags.values().map { it.name }

    override fun getSSAIAdverts() = velnoDexHandler.getAdvertsData()

    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions?,
        userMetadata: UserMetadata?,
        prefetchStage: PrefetchStage,
        remoteConfigData: RemoteConfigData
    ) =
        when (sessionItem.assetType) {
            // Download assets decline initialisation by returning false. Every other asset type
            // accepts it.
            CommonPlaybackType.Download -> false
            else -> true
        }

    /**
     * A CDN failover is handled as a session error, so any valid VelnoDex session is released with
     * reporting.
     */
    override fun onCdnSwitched(failoverUrl: String, failoverCdn: String, error: CommonPlayerError) =
        onSessionErrored()

    override fun nativePlayerIsBuffering() = stateChanged(CommonPlayerState.BUFFERING)

    override fun nativePlayerWillPause() = stateChanged(CommonPlayerState.PAUSED)

    override fun nativePlayerWillPlay() = stateChanged(CommonPlayerState.PLAYING)

    override fun nativePlayerWillStop() = stateChanged(CommonPlayerState.STOPPED)

    override fun onSessionEndAfterContentFinished() = releaseVelnoDexSession()

    override fun onSessionErrored() = releaseVelnoDexSession(true)

    override fun onSessionKilled() = releaseVelnoDexSession()

    override fun onTimedMetaData(timedMetaData: CommonTimedMetaData) {
        adapter.takeIf { velnoDexHandler.isSessionValid() }?.onTimedMetaData(timedMetaData)
    }

    override fun playbackCurrentTimeChanged(currentTimeInMillis: Long) {
        // The adapter gets the new position only while a session is valid. The field below is
        // updated in every case, so later state changes carry the latest time.
        adapter.takeIf { velnoDexHandler.isSessionValid() }?.updatePlayerPosition(currentTimeInMillis.toInt())
        playerPosition = currentTimeInMillis
    }

    override fun startSessionAndGetSSAIStreamCdnAsync(
        playoutResponseData: CommonPlayoutResponseData
    ): Deferred<CommonPlayoutResponseData> {

        // Only a session already rewritten to SSAIModified by fetchAds starts VelnoDex; any other
        // session is handed back unchanged and completes immediately.
        when (playoutResponseData.session) {
            is CommonPlayoutResponseData.Session.SSAIModified -> {
                // The handler receives the adapter and the SSAI-modified playout data. The lambda
                // runs once initialisation finishes.
                velnoDexHandler.initialiseVelnoDex(
                    adapter = adapter,
                    playoutData = playoutResponseData
                ) {
                    // Completes the shared deferred with whatever playout data the handler passes
                    // back once VelnoDex initialisation finishes; callers awaiting the returned
                    // Deferred stay suspended until then.
                    completableDeferred.complete(it)
                }
            }

            else -> completableDeferred.complete(playoutResponseData)
        }

        // The same deferred object is returned on every call, whether or not it has completed yet.
        return completableDeferred
    }

    companion object
}
