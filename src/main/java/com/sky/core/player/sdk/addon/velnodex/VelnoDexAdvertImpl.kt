package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.ads.AdVerificationData
import com.sky.core.player.addon.common.metadata.ConvivaAdInsights
import com.velnodex.android.hls.analytic.advert.Advert

/**
 * Implementation of [VelnoDexAdvert] backed by a Velnodex [Advert].
 */
internal class VelnoDexAdvertImpl(
    private val advert: Advert,
) : VelnoDexAdvert {
    /**
     * Looks only in the first extension typed FreeWheel; returns null if any level of the path is
     * absent.
     */
    private fun getCreativeParameterByName(name: String): String? {
        return advert.extensions
            ?.firstOrNull { it.getAttribute("type") == "FreeWheel" }
            ?.children
            ?.firstOrNull { it.name == "CreativeParameters" }
            ?.children
            ?.firstOrNull { it.name == "CreativeParameter" && it.getAttribute("name") == name }
            ?.innerText
    }

    override fun getAdvertiser(): String = advert.advertiser

    override fun getCreativeIdentifier(): String? {
            // Non-linear creatives without an identifier are dropped, so the fallback takes the
            // first one that has one.
            val nonLinearCreativeIdentifiers = advert.nonLinearCreatives.let {
                it?.mapNotNull { creative -> creative.nonLinearIdentifier }
            }

            // The linear creative's id wins; a non-linear identifier is used only when that id is
            // null.
            return advert.linearCreative.id ?: nonLinearCreativeIdentifiers?.firstOrNull()
        }

    override fun getDuration(): Long = advert.duration.toLong()

    override fun getIdentifier(): String = advert.identifier

    override fun getSequence(): Int = advert.sequence

    override fun getSkipOffset(): Long = advert.linearCreative.skipOffset

    override fun getTitle(): String = advert.adTitle


    /**
     * Recomputed from the extensions on every read, as are the two properties below.
     */
    override fun getConvivaAdInsights(): ConvivaAdInsights? = pluckAdInsights()

    override fun getComscoreAdTagUrl(): String? = pluckAdTagUrl()

    override fun getAdVerificationData(): List<AdVerificationData> = pluckAdVerificationData()

    /**
     * The parsed insights are tied to this advert's identifier; null when the parameter is
     * missing.
     */
    private fun pluckAdInsights() = getCreativeParameterByName("Conviva Ad Insights")?.let {
        ConvivaAdInsights.parseConvivaAdInsights(it, getIdentifier())
    }

    /**
     * Retrieves the Comscore ad tag URL from the creative parameters
     *
     * @return The Comscore Ad Tag URL
     */
    private fun pluckAdTagUrl() = getCreativeParameterByName("ccr_measurement")

    /**
     * Retrieves Ad Verification JavaScript resource URLs and verification parameters if available
     *
     * @return The list of Ad Verification data, empty if there is none
     */
    private fun pluckAdVerificationData(): List<AdVerificationData> {
        // Verification nodes are mapped in document order, and any missing child gives a null
        // field rather than dropping the entry.
        return advert.extensions
            // Find the AdVerifications extension
            .firstOrNull { it.getAttribute("type") == "AdVerifications" }
            // Get the `AdVerifications` child from the node
            ?.children?.firstOrNull { it.name == "AdVerifications" }
            // Get the `Verification` nodes
            ?.children
            // Map them to the common module's AdVerificationData
            ?.map { verification ->
                AdVerificationData(
                    vendor = verification.getAttribute("vendor"),
                    javaScriptResource = verification.children.firstOrNull { it.name == "JavaScriptResource" }?.innerText,
                    verificationParameters = verification.children.firstOrNull { it.name == "VerificationParameters" }?.innerText,
                )
            } ?: emptyList()
    }
}
