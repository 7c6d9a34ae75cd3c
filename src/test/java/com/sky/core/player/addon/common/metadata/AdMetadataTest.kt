/*
 * Checks two ad-extension parsers, each taking a body plus an ad id, and two lookups that map a
 * manifest URL or a genre name to a known value.
 */
package com.sky.core.player.addon.common.metadata

import com.sky.core.player.sdk.addon.nielsen.NielsenGenres
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.data.DrmType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** An ad's VAST extensions read into the add-ons' insight records, and a stream's capabilities from its manifest. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdMetadataTest {
    @Test fun convivaInsightsFromTheExtensionElseOnlyTheAdsIdPrefix() {
        // From a JSON body caid becomes adServerContentId, the unknown extra key is ignored, and
        // the missing advertiser reads NA.
        val read = ConvivaAdInsights.parseConvivaAdInsights("""{"id":"ad7","creativeId":"c9","caid":"show-1","extra":1}""", "ad7.2")
        assertEquals(listOf("ad7", "c9", "show-1", "NA"), listOf(read.id, read.creativeId, read.adServerContentId, read.advertiser))
        // A non-JSON body gives the ad id cut at its first dot, ad7.2 giving ad7, yet an empty
        // element gives NA.
        assertEquals("ad7", ConvivaAdInsights.parseConvivaAdInsights("<Ext>ad7</Ext>", "ad7.2").id)
        assertEquals("NA", ConvivaAdInsights.parseConvivaAdInsights("<Ext/>", "ad7.2").id)
    }

    @Test fun huluCcrPairsWithBlankValuesAsNA() {
        // An empty value and a key never given both read NA.
        val ccr = HuluCCR.parseHuluCCR("campaignId=12;placementId=;creativeName=Spring", "a1")
        assertEquals(listOf("12", "NA", "Spring", "NA"), listOf(ccr.campaignId, ccr.placementId, ccr.creativeName, ccr.networkId))
    }

    @Test fun manifestExtensionGivesTheTransportAndGenreNamesMapExactly() {
        // The uppercase extension and the query string still give DASH.
        assertEquals("DASH", OVP.Capabilities.fromManifestUrl("https://cdn.example/v/INDEX.MPD?x=1", DrmType.None).transport)
        assertEquals(OVP.Transport.HLS, OVP.Transport.fromManifestUrl("https://cdn.example/v/master.m3u8"))
        assertEquals(NielsenGenres.News, NielsenGenres("News"))
        // Genre lookup is case-sensitive.
        assertEquals(null, NielsenGenres("news"))
    }
}
