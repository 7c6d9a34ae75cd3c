/*
 * Builds server-side ad insertion stream URLs for live and single-live-event playback from a
 * playout response, and returns null for VOD. Both live builders first check that the stream URL
 * has a scheme, the asset has a transport and a static account is configured. They then request an
 * ad configuration from the injected handler and merge fixed and per-call entries into its
 * key-value map. Finally they join host, account id, an id and a format extension with the encoded
 * query groups. Injected values are resolved lazily through Kodein property delegates.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.data.ObfuscatedProfileId
import com.sky.core.player.addon.common.data.VACVariant
import com.sky.core.player.addon.common.internal.util.URLComponents
import com.sky.core.player.addon.common.internal.util.URLEncoder
import com.sky.core.player.addon.common.internal.util.extensions.UrlHelper
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonDrmType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonStreamFormatType
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.playout.flatten
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.addon.common.videoAdsConfiguration.SessionData
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VideoAdsConfigurationHandlerArgs
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VideoAdsConfigurationHandlerInterface
import com.sky.core.player.sdk.multiplatform.BuildKonfig

import org.kodein.di.DI
import org.kodein.di.instance

internal class PeacockBootstrapUrlBuilder(
    injector: DI,
    velnoDexConfiguration: SSAIConfiguration.VelnoDex
) : BootstrapUrlBuilder {
    /**
     * Resolved on first read with the Freewheel argument. Only the live builder adds it to the
     * key-values; the SLE builder leaves it out.
     */
    private val obfuscatedFreewheelProfileId: String by injector.instance<ObfuscatedProfileId, String>(
        tag = "OBFUSCATED_PROFILE_ID",
        arg = ObfuscatedProfileId.Freewheel
    )

    private val urlEncoder by injector.instance<URLEncoder>()
    /**
     * Chosen once at construction. Only the static variant carries the host and accountId that
     * both builders put in the URL path.
     */
    private val velnoDexAccountInfo: SSAIConfiguration.VelnoDex.StaticAccountInfo? = when (velnoDexConfiguration) {
        is SSAIConfiguration.VelnoDex.StaticAccountInfo -> velnoDexConfiguration
        is SSAIConfiguration.VelnoDex.DynamicAccountInfo -> null
    }

    // VAC
    private val vacHandler: VideoAdsConfigurationHandlerInterface by injector.di.instance(
        arg = VideoAdsConfigurationHandlerArgs("velnodex", injector.di)
    )

    override suspend fun buildLiveUrl(
        assetId: String,
        isPrefetch: Boolean,
        userMetadata: UserMetadata,
        sessionData: SessionData,
        assetMetadata: AssetMetadata,
        playoutResponseData: CommonPlayoutResponseData
    ): String? {
        val assetTransport = playoutResponseData.asset?.format?.transport
        val streamUrl = playoutResponseData.session.streamUrl
        val streamScheme = URLComponents(streamUrl).scheme

        val adInstructions = playoutResponseData.adInstructions
        // Without a scheme, a transport or static account info no URL can be formed,
        // so null is returned before the configuration request is made; a dynamic account
        // configuration always ends here.
        if (streamScheme == null || assetTransport == null || velnoDexAccountInfo == null) {
            return null
        }

        // The call suspends, and its result is cast to VideoAdsConfigurationResponse, so a result
        // of any other type throws here. Both builders pass false as the fourth argument.
        val response = vacHandler.getConfiguration(
            userMetadata, sessionData, isPrefetch, false, assetMetadata, VACVariant.VelnoDex
        ) as VideoAdsConfigurationResponse

        val convivaTouchstreamParameter = getConvivaTouchstreamParameter(streamUrl)

        // Hard-coded entries are merged first and the yo.ap, profile id and yo.brp entries after
        // them. Each merge overwrites on duplicate keys, so these fixed values replace any
        // same-named keys from the response.
        val updatedKeyValues = insertHardCodedKeyValues(
            response.keyValues.toMutableMap(),
            streamUrl
        ).also {
            val yoOnDemandKeyValues = mapOf(
                "yo.ap" to (response.yoAp ?: PEACOCK_DEFAULT_DOREMI_URL),
                "obfuscatedfreewheelprofileid" to obfuscatedFreewheelProfileId,
                "yo.brp" to "true"
            )
            it += yoOnDemandKeyValues
        }

        val externalId = getExternalId(assetId, playoutResponseData)
        // valueOf throws IllegalArgumentException when the transport string is not exactly the
        // name of an enum constant.
        val postFix = CommonStreamFormatType.valueOf(assetTransport).extension

        // The c3.ri value carried over from the stream URL goes first, ending in an ampersand so
        // the global parameters can follow it.
        val encodedTouchstream = if (convivaTouchstreamParameter.isNotBlank()) {
            "c3.ri=$convivaTouchstreamParameter&"
        } else {
            ""
        }

        // slot parameters are flattened and encoded on their own
        val encodedSlotParameters = response.slotParameters.toEncodedString()

        return "$streamScheme://${velnoDexAccountInfo.host}/csm/extlive/${velnoDexAccountInfo.accountId},$externalId" +
                ".$postFix?$encodedTouchstream${urlEncoder.mapToEncodeString(response.globalParameters)}" +
                "&$encodedSlotParameters&${urlEncoder.mapToEncodeString(updatedKeyValues)}"
    }

    override suspend fun buildSLEUrl(
        userMetadata: UserMetadata,
        isPrefetch: Boolean,
        sessionData: SessionData,
        assetMetadata: AssetMetadata,
        playoutResponseData: CommonPlayoutResponseData
    ): String? {
        val assetTransport = playoutResponseData.asset?.format?.transport
        val streamUrl = playoutResponseData.session.streamUrl
        val streamScheme = URLComponents(streamUrl).scheme
        val streamId = playoutResponseData.thirdPartyData?.velnodex?.streamId

        // SLE URLs also need the velnodex streamId from third-party data, which takes the place of
        // the external id in the path.
        if (streamScheme == null || assetTransport == null || streamId == null || velnoDexAccountInfo == null) {
            return null
        }

        val response = vacHandler.getConfiguration(
            userMetadata, sessionData, isPrefetch, false, assetMetadata, VACVariant.VelnoDex
        ) as VideoAdsConfigurationResponse

        val convivaTouchstreamParameter = getConvivaTouchstreamParameter(streamUrl)

        val updatedKeyValues = insertHardCodedKeyValues(
            response.keyValues.toMutableMap(),
            streamUrl
        )
            .apply {
                this["yo.ap"] = response.yoAp ?: PEACOCK_DEFAULT_DOREMI_URL
                this["yo.brp"] = "true"
            }

        val postFix = CommonStreamFormatType.valueOf(assetTransport).extension

        val encodedTouchstream = if (convivaTouchstreamParameter.isNotBlank()) {
            "c3.ri=$convivaTouchstreamParameter&"
        } else {
            ""
        }

        // slot parameters are flattened and encoded on their own
        val encodedSlotParameters = response.slotParameters.toEncodedString()
        return "$streamScheme://${velnoDexAccountInfo.host}/csm/extlive/" +
                "${velnoDexAccountInfo.accountId},$streamId.$postFix?$encodedTouchstream${
                    urlEncoder.mapToEncodeString(
                        response.globalParameters
                    )
                }" +
                "&$encodedSlotParameters&${urlEncoder.mapToEncodeString(updatedKeyValues)}"
    }

    /**
     * VOD URLs are not built by this builder; the result is null for every input.
     */
    override fun buildVodUrl(
        playoutResponseData: CommonPlayoutResponseData,
        userMetadata: UserMetadata
    ): String? {
        return null
    }

    /**
     * A null URL is turned into an empty string before the lookup. Callers use the result only
     * after an isNotBlank check.
     */
    private fun getConvivaTouchstreamParameter(url: String?) = UrlHelper.getQueryParam(
        url = url ?: "",
        queryParam = "c3.ri"
    )

    // flattens and encodes slot parameters, or gives an empty string when there are none
    private fun Map<String, String>?.toEncodedString(): String = this?.flatten(true)
        ?.ifEmpty { null }
        ?.let { urlEncoder.mapToEncodeString(it) } ?: ""

    /**
     * The suffix depends on transport and DRM. DASH gives "A-dash". HLS with FairPlay gives
     * "A-cbcs", HLS with Widevine gives "A-ctr", and HLS with other or no protection gives plain
     * "A". Any other transport, including a missing one, gives "A-ctr".
     */
    fun getExternalId(
        assetId: String,
        playoutResponseData: CommonPlayoutResponseData
    ): String {
        val assetTransport = playoutResponseData.asset?.format?.transport
        return if (assetTransport == CommonStreamFormatType.DASH.name) {
            "$assetId-dash"
        } else if (assetTransport == CommonStreamFormatType.HLS.name) {
            when (playoutResponseData.protection?.type) {
                CommonDrmType.FairPlay -> {
                    "$assetId-cbcs"
                }

                CommonDrmType.Widevine -> {
                    "$assetId-ctr"
                }

                else -> {
                    assetId
                }
            }
        } else {
            "$assetId-ctr"
        }
    }

    internal fun insertHardCodedKeyValues(keyValues: MutableMap<String, String>, streamUrl: String): MutableMap<String, String> {
        val hardCodedKeyValues = hashMapOf(
            "yo.av" to "2",
            "yo.ad" to BuildKonfig.isDebug.toString(),
            "yo.dr" to "true",
            "yo.up" to streamUrl.substringBeforeLast("/") + "/",
            "yo.po" to "-3"
        )
        keyValues += hardCodedKeyValues

        return keyValues
    }

    companion object {
        /**
         * Used for yo.ap whenever the configuration response has no yoAp value.
         */
        const val PEACOCK_DEFAULT_DOREMI_URL = "https://ads-config.example/pub/global/"
    }
}
