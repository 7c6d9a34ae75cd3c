/*
 * Builds the metadata of a VOD episode and of an ad, converts each to its label map with toNative,
 * and checks how every given field is formatted and what unset fields become.
 */
package com.sky.core.player.sdk.addon.comScore

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date

class StreamingMetadataTest {
    @Test fun vodContentBecomesComScoreLabelsWithPlaceholdersForTheRest() {
        // as the add-on builds the metadata of a VOD episode
        val labels = StreamingMetadata.Builder()
            .withProgramTitle("Evening News")
            .withC6("News Net", "Evening News", listOf("news", "politics"))
            .withContentId("c-42")
            .withSeasonNumber(3).withEpisodeNumber("7")
            .withCompleteEpisode(true)
            .withAssetLength(1_800_000L)
            .withDigitalAirdate(Date(1_700_000_000_000L)) // 2023-11-14 22:13 UTC
            .build().toNative()
        // c6 joins its three values with underscores and the genre list with commas.
        assertEquals("News Net_Evening News_news,politics", labels["c6"])
        assertEquals("c-42", labels["ns_st_ci"])
        // Season and episode numbers are zero-padded to three digits.
        assertEquals("003", labels["ns_st_sn"])
        assertEquals("007", labels["ns_st_en"])
        assertEquals("1", labels["ns_st_ce"])
        assertEquals("1800000", labels["ns_st_cl"])
        // A field never set reads *null here.
        assertEquals("*null", labels["ns_st_ge"])
        // Either day passes, so the check does not depend on the time zone the date is formatted
        // in.
        assertEquals(true, labels["ns_st_ddt"]!!.matches(Regex("2023-11-1[45]")))
        // This key, unlike the genre, is absent altogether.
        assertEquals(null, labels["ns_st_tep"])
        // The ad map holds only length and creative id; the c3 value set on the builder and the
        // content placeholders are left out.
        assertEquals(mapOf("ns_st_cl" to "1800000", "ns_st_ami" to "cr-1"),
            StreamingMetadata.Builder().withAssetLength(1_800_000L).withAdCreativeId("cr-1").withC3("x").buildAd().toNative())
    }
}
