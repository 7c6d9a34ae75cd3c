/*
 * Tests VOD sessions built by SessionNonLinear.create from a VMAP served by a StandInServer. start
 * writes the VMAP, if one is given, to vod.vmap and waits for the session; playThroughTheBreak
 * then walks the playhead across the break and records the listener callbacks in order. The tests
 * vary the VMAP text to cover a non-linear creative, a missing file and a break with no adverts.
 */
package com.velnodex.android.hls.analytic

import com.velnodex.android.hls.analytic.advert.AdBreak
import com.velnodex.android.hls.analytic.advert.Advert
import com.velnodex.android.xml.VastPayload
import com.velnodex.android.xml.VmapPayload
import com.velnodex.hls.player.PlaybackState
import com.velnodex.hls.player.PlayerState
import com.velnodex.util.event.EventListener
import com.velnodex.util.event.EventSourceImpl
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SessionNonLinearTest {

    @get:Rule val folder = TemporaryFolder()

    private fun start(vmap: String?): SessionNonLinear {
        // Port 0 takes any free port, and the VMAP's HOST placeholders are pointed at it.
        val server = StandInServer(folder.root, 0)
        val host = "http://localhost:${server.port}"
        // With null nothing is written, so the session's fetch of vod.vmap finds no file.
        if (vmap != null) File(folder.root, "vod.vmap").writeText(vmap.replace("http://HOST", host))
        val sessions = LinkedBlockingQueue<Session>()
        SessionNonLinear.create(EventListener { sessions.put(it.payload as Session) },
            object : Session.SessionProperties("$host/vod.vmap") {})
        // Waits up to 10 s for the session the listener hands over; the missing-VMAP test shows a
        // session arrives even when the fetch fails.
        return sessions.poll(10, TimeUnit.SECONDS) as SessionNonLinear
    }

    /**
     * Plays [session] through its ad break (playhead at 1 s, 300.5 s, 310 s, 321 s) and gives the break and advert
     * events and each tracking call, as [tracking] writes it from its event type and address.
     */
    private fun playThroughTheBreak(session: Session, tracking: (String, String) -> String = { eventType, _ -> eventType }): List<String> {
        val events = CopyOnWriteArrayList<String>()
        session.addAnalyticListener(object : AnalyticEventListener {
            override fun onAdvertBreakEnd(adBreak: AdBreak) { events += "breakEnd" }
            override fun onAdvertBreakStart(adBreak: AdBreak) { events += "breakStart:${adBreak.breakId}" }
            override fun onAdvertEnd(advert: Advert) { events += "end:${advert.velnodexId}" }
            override fun onAdvertStart(advert: Advert) { events += "start:${advert.velnodexId}" }
            override fun onTimelineUpdateReceived(payload: VmapPayload) {}
            override fun onTrackingUrlCalled(advert: Advert, eventType: String, trackingUrl: String) { events += tracking(eventType, trackingUrl) }
            override fun onVastReceived(payload: VastPayload) {}
        })
        val player = EventSourceImpl()
        session.setPlayerStateSource(player)
        // Positions are in ms. 1 s is before the break, which starts at 300 s and lasts 20 s;
        // 300.5 s and 310 s fall inside it, and 321 s lies past its end at 320 s, so both the
        // start and the end events fire.
        for (position in listOf(1000, 300500, 310000, 321000)) player.notify(PlayerState(PlaybackState.PLAYHEAD_UPDATE, position, false))
        return events.toList()
    }

    @Test
    fun vodSessionFollowsPlayheadThroughAdBreak() {
        val session = start(javaClass.getResource("/player/vmap.xml")!!.readText())
        assertEquals(Session.State.INITIALISED, session.state)
        assertEquals("http://stream.test/csm", session.playerUrl)
        assertEquals(3600000, session.duration)
        assertEquals(1, session.adBreaks.size)

        // Only the Impression tracking call shows up during this walk, and the default formatter
        // keeps just its event type.
        assertEquals(listOf("breakStart:b1", "start:vx3", "Impression", "end:vx3", "breakEnd"), playThroughTheBreak(session))
        session.shutdown()
    }

    @Test
    fun nonLinearCreativeTrackingIsSentWithItsAdvert() {
        // Replacing the closing Creatives tag adds a non-linear creative, with a creativeView
        // tracking URL, to the same Ad.
        val nonLinear = "<Creative id=\"n3\"><NonLinearAds><NonLinear id=\"nl3\" width=\"300\" height=\"50\"/><TrackingEvents>" +
            "<Tracking event=\"creativeView\">http://HOST/view/nl3</Tracking></TrackingEvents></NonLinearAds></Creative></Creatives>"
        val session = start(javaClass.getResource("/player/vmap.xml")!!.readText().replace("</Creatives>", nonLinear))

        // The formatter adds the URL's last path segment, which tells the Impression of ad3 apart
        // from the creativeView of nl3; the creative's tracking falls between the advert's start
        // and end.
        assertEquals(listOf("breakStart:b1", "start:vx3", "Impression ad3", "creativeView nl3", "end:vx3", "breakEnd"),
            playThroughTheBreak(session) { eventType, trackingUrl -> "$eventType ${trackingUrl.substringAfterLast('/')}" })
        session.shutdown()
    }

    @Test
    fun missingVmapLeavesSessionUninitialised() {
        val session = start(null)
        assertEquals(Session.State.NOT_INITIALISED, session.state)
        // The 404 from the missing vod.vmap is kept as the session's result code.
        assertEquals(404, session.resultCode)
    }

    @Test
    fun breakWithTrackingButNoAdvertIsStillStartedAndEnded() {
        val tracking = "<vmap:TrackingEvents><vmap:Tracking event=\"breakStart\">http://HOST/bs</vmap:Tracking>" +
            "<vmap:Tracking event=\"breakEnd\">http://HOST/be</vmap:Tracking></vmap:TrackingEvents>"
        val vmap = javaClass.getResource("/player/vmap.xml")!!.readText()
            .replace(Regex("<vmap:AdSource>.*</vmap:AdSource>", RegexOption.DOT_MATCHES_ALL), tracking)
        val session = start(vmap)
        assertEquals(1, session.adBreaks.size)

        // There are no advert events, yet the break still starts and ends, and its breakStart and
        // breakEnd tracking adds nothing to the listed events.
        assertEquals(listOf("breakStart:b1", "breakEnd"), playThroughTheBreak(session))
        session.shutdown()
    }
}
