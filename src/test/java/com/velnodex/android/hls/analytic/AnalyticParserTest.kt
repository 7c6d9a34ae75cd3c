/*
 * Checks AnalyticParser on VAST and VMAP bytes, both from resource files under /player and from
 * inline strings, all parsed against one shared live session. Each test casts the result to the
 * payload type it expects and then reads the break, its adverts and their tracking. An inline VAST
 * whose only advert is rejected gives null instead of a payload.
 */
package com.velnodex.android.hls.analytic

import com.velnodex.android.xml.AnalyticParser
import com.velnodex.android.xml.VastPayload
import com.velnodex.android.xml.VmapPayload
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AnalyticParserTest {

    /**
     * One session is shared by every test, and its two trailing constructor arguments are null.
     */
    private val session = SessionLive(object : Session.SessionProperties("http://stream.test/master.m3u8") {}, null, null)

    /**
     * Loads a classpath resource from /player; the !! makes a missing file fail with a
     * null-pointer error before any parsing is done.
     */
    private fun resource(name: String) = javaClass.getResource("/player/$name")!!.readBytes()

    @Test
    fun vastResponseBecomesOneAdBreak() {
        val payload = AnalyticParser.parse(resource("vast.xml"), session, 4000) as VastPayload

        assertTrue(payload.isVastPayload)
        // The third argument to parse comes back unchanged as the payload's retry value.
        assertEquals(4000, payload.retry)
        val adverts = payload.adbreak.adverts
        // The velnodex id is the part of the Ad id after the _YO_ marker, as the inline tests
        // show: ad1_YO_vx1 gives vx1.
        assertEquals(listOf("vx1", "vx2"), adverts.map { it.velnodexId })
        // a bare VAST break lasts as long as its adverts together
        assertEquals(15000, payload.adbreak.duration)
        val first = adverts[0]
        assertEquals("ad1", first.identifier)
        assertEquals("4.50", first.pricing.value)
        assertEquals("CPM", first.pricing.pricingModel)
        assertEquals("TestServer", first.adSystem.adSystemType)
        assertEquals(listOf("http://HOST/imp/ad1"), first.impressions.trackingUrls)
        assertEquals(listOf("http://HOST/track/start"), first.getTrackingReports("start").single().trackingUrls)
        assertFalse(first.isFiller)
        // In vast.xml the two adverts differ in filler status, and only the second one is a
        // filler.
        assertTrue(adverts[1].isFiller)
    }

    @Test
    fun vmapResponseKeepsLinearBreaksOnly() {
        val payload = AnalyticParser.parse(resource("vmap.xml"), session, 2000) as VmapPayload

        assertFalse(payload.isVastPayload)
        assertEquals(3600000, payload.streamDuration)
        assertEquals("stream.test", payload.hostNode)
        // adBreaks is cast to the concrete AdBreak list to reach the break fields; only one linear
        // break is expected to remain.
        val breaks = payload.adBreaks as List<com.velnodex.android.hls.analytic.advert.AdBreak>
        assertEquals(1, breaks.size)
        assertEquals("b1", breaks[0].breakId)
        assertEquals(300000L, breaks[0].startMillis)
        assertEquals(20000, breaks[0].duration)
        assertEquals("vx3", breaks[0].adverts.single().velnodexId)
    }

    @Test
    fun advertWithoutVelnodexIdIsDropped() {
        val vast = "<VAST><Ad id=\"plain\"><InLine><Creatives><Creative><Linear><Duration>00:00:05</Duration></Linear></Creative></Creatives></InLine></Ad></VAST>"
        // The only Ad has an id with no velnodex part, so it is dropped, and with no advert left
        // the whole parse gives null.
        assertNull(AnalyticParser.parse(vast.toByteArray(), session, 0))
    }

    @Test
    fun trackingWithoutEventStillGivesTheAdvert() {
        // This Tracking element has no event attribute, yet the advert must still be built from
        // it.
        val vast = "<VAST><Ad id=\"ad1_YO_vx1\"><InLine><Creatives><Creative><Linear><Duration>00:00:05</Duration><TrackingEvents><Tracking>http://h/x</Tracking></TrackingEvents></Linear></Creative></Creatives></InLine></Ad></VAST>"
        val payload = AnalyticParser.parse(vast.toByteArray(), session, 0) as VastPayload
        assertEquals("vx1", payload.adbreak.adverts.single().velnodexId)
    }

    @Test
    fun percentAndTimeProgressAreKeyedAndScheduledAlike() {
        val vast = "<VAST><Ad id=\"ad1_YO_vx1\"><InLine><Creatives><Creative><Linear><Duration>00:00:20</Duration><TrackingEvents><Tracking event=\"progress\" offset=\"10%\">http://h/p</Tracking><Tracking event=\"progress\" offset=\"00:00:04\">http://h/q</Tracking></TrackingEvents></Linear></Creative></Creatives></InLine></Ad></VAST>"
        val advert = (AnalyticParser.parse(vast.toByteArray(), session, 0) as VastPayload).adbreak.adverts.single()
        // Both offsets are keyed in milliseconds into the 20 s advert: 10% of 20000 gives 2000,
        // and 00:00:04 gives 4000, which is 20%, so its key is progress-0.2; the filter drops the
        // other scheduled events.
        assertEquals(mapOf(2000 to "progress-0.1", 4000 to "progress-0.2"), advert.trackingSchedule.filterValues { it.startsWith("progress") })
    }
}
