/*
 * Builds VelnoDex request URLs by adding user and configuration values as query parameters. For
 * live streams it appends them to the session's ads URL. For VOD it moves the stream URL onto the
 * configured host and account and carries the original path Base64-encoded. A missing required
 * value becomes a null result, while a caller feature containing ?, & or = raises
 * IllegalArgumentException.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.data.ObfuscatedProfileId
import com.sky.core.player.addon.common.internal.util.Base64Codec
import com.sky.core.player.addon.common.internal.util.URLEncoder
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.addon.common.videoAdsConfiguration.SessionData

import org.kodein.di.DI
import org.kodein.di.instance

internal class NowTvBootstrapUrlBuilder(injector: DI, velnoDexConfiguration: SSAIConfiguration.VelnoDex) :
    BootstrapUrlBuilder {

    /**
     * Resolved lazily by Kodein on first access, from a tagged factory given a fixed argument;
     * both builders send it under VCID_KEY.
     */
    private val obfuscatedFreewheelProfileId by injector.instance<ObfuscatedProfileId, String>(
        tag = "OBFUSCATED_PROFILE_ID",
        arg = ObfuscatedProfileId.Freewheel,
    )

    private val urlEncoder by injector.instance<URLEncoder>()

    /**
     * Only static account info is kept. With DynamicAccountInfo this is null, so buildVodUrl fails
     * at its !! and returns null.
     */
    private val velnoDexAccountInfo = when (velnoDexConfiguration) {
        is SSAIConfiguration.VelnoDex.StaticAccountInfo -> velnoDexConfiguration
        is SSAIConfiguration.VelnoDex.DynamicAccountInfo -> null
    }

    override suspend fun buildLiveUrl(
        assetId: String,
        isPrefetch: Boolean,
        userMetadata: UserMetadata,
        sessionData: SessionData,
        assetMetadata: AssetMetadata,
        playoutResponseData: CommonPlayoutResponseData,
    ): String? {
        return try {
            // A null or empty ads URL returns null from the whole method before any user data is
            // read.
            val adsUrl = playoutResponseData.session.adsUrl.takeIf { it.isNullOrEmpty().not() } ?: return null
            val profileId = obfuscatedFreewheelProfileId
            // Missing values throw NullPointerException here, and the catch below turns that into
            // a null result.
            val adsSiteSectionId = userMetadata.fwVcid2!!
            val serverSiteSection = userMetadata.siteSection!!

            val velnodexFeatures = mutableMapOf(
                VCID_KEY to profileId,
                ADS_SITE_SECTION_ID_KEY to adsSiteSectionId,
                SERVER_SITE_SECTION_ID_KEY to serverSiteSection,
            ).apply {
                // Checks the user's extra features before they are merged. It throws
                // IllegalArgumentException, which the NullPointerException catch does not handle,
                // so it reaches the caller.
                validateVelnodexFeatures(userMetadata)
                // Merged after the defaults, so a user feature with the same key replaces the
                // default value.
                userMetadata.velnodexFeatures?.let { putAll(it) }
            }

            return when {
                // Picks the separator so the encoded features extend any existing query: an ads
                // URL already holding ?x=1 gets &, and one without a query gets ?.
                adsUrl.contains("?") -> "$adsUrl&${urlEncoder.mapToEncodeString(velnodexFeatures)}"
                else -> "$adsUrl?${urlEncoder.mapToEncodeString(velnodexFeatures)}"
            }
        } catch (e: NullPointerException) {
            null
        }
    }

    private fun validateVelnodexFeatures(userMetadata: UserMetadata) {
        userMetadata.velnodexFeatures?.forEach { entry ->
            if (isInvalidQueryParameter(entry.key) || isInvalidQueryParameter(entry.value)) {
                throw IllegalArgumentException(
                    "Invalid velnodex paraketer [${entry.key}: ${entry.value}]"
                )
            }
        }
    }

    override fun buildVodUrl(
        playoutResponseData: CommonPlayoutResponseData,
        userMetadata: UserMetadata
    ): String? {
        return try {
            val originalUrl = playoutResponseData.session.streamUrl
            val scheme = originalUrl.substringBefore("://")
            val host = originalUrl.substringAfter("$scheme://").substringBefore("/")
            val pathAndQuery = originalUrl.substringAfter("$host/")

            val hostAsHeader = "$scheme://$host"

            val encodedPathAndQuery = Base64Codec().encodeBase64(pathAndQuery)
            val caid = userMetadata.caid!!
            val csid = userMetadata.siteSection!!
            val genre = userMetadata.genre!!.lowercase()
            val vcid = obfuscatedFreewheelProfileId
            val vcid2 = userMetadata.fwVcid2!!
            val encodedOriginalUrl = Base64Codec().encodeBase64(originalUrl)

            val velnodexFeatures = mutableMapOf(
                "yo.up" to hostAsHeader,
                CAID_KEY to caid,
                SERVER_SITE_SECTION_ID_KEY to csid,
                VCID_KEY to vcid,
                "genre" to genre,
                ADS_SITE_SECTION_ID_KEY to vcid2,
                "yo.eb.fb" to encodedOriginalUrl,
                "yo.kp" to "false",
            ).apply {
                // Only a DASH transport adds the three extra flags; any other or missing format
                // leaves the map unchanged.
                val assetFormat = playoutResponseData.asset?.format?.transport
                when (assetFormat) {
                    "DASH" -> {
                        put("yo.d.ac", "true")
                        put("yo.d.ps", "true")
                        put("yo.p.um", "true")
                    }
                }

                validateVelnodexFeatures(userMetadata)
                userMetadata.velnodexFeatures?.let { putAll(it) }

                // Added after the user features, so it overrides any binge key they hold.
                userMetadata.bingeCount?.let { put("binge", it.toString()) }
            }

            val velnodexAttributes = urlEncoder.mapToEncodeString(velnodexFeatures)
            // Keeps the stream's scheme but uses the configured host and account id. The encoded
            // original path becomes the last path segment and all features form the query.
            return velnoDexAccountInfo!!.let {
                "$scheme://${it.host}/csm/access/${it.accountId}/$encodedPathAndQuery?$velnodexAttributes"
            }
        } catch (e: NullPointerException) {
            null
        }
    }

    override suspend fun buildSLEUrl(
        userMetadata: UserMetadata,
        isPrefetch: Boolean,
        sessionData: SessionData,
        assetMetadata: AssetMetadata,
        playoutResponseData: CommonPlayoutResponseData,
    ): String? {
        return null
    }

    private fun isInvalidQueryParameter(string: String): Boolean {
        // True if the text holds at least one ?, & or = anywhere.
        return string.contains(INVALID_QUERY_REGEX)
    }

    companion object {
        private val INVALID_QUERY_REGEX = "[?&=]+".toRegex()
    }
}
