/*
 * Drives live and live-pause sessions end to end against a StandInServer that serves a temporary
 * folder. The factory's proxy URL is fetched as a player would fetch it, and the created session
 * reaches a queue through the factory's listener. Player states and ID3 metadata are then fed in
 * through EventSourceImpl sources. Assertions follow the listener callbacks in order and the HTTP
 * requests the server records. Every test calls serve() first, because tearDown reads the lateinit
 * server.
 */
package com.velnodex.android.hls.analytic

import com.velnodex.android.hls.analytic.advert.AdBreak
import com.velnodex.android.hls.analytic.advert.Advert
import com.velnodex.android.xml.VastPayload
import com.velnodex.android.xml.VmapPayload
import com.velnodex.hls.TimedMetadata
import com.velnodex.hls.player.PlaybackState
import com.velnodex.hls.player.PlayerState
import com.velnodex.util.event.EventListener
import com.velnodex.util.event.EventSourceImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServer
import java.io.File
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SessionLiveTest {

    @get:Rule val folder = TemporaryFolder()
    private lateinit var server: StandInServer
    /**
     * This is set as soon as the session arrives so that tearDown can shut it down, and it stays
     * null if the test fails before that point.
     */
    private var session: Session? = null

    @After
    fun tearDown() {
        session?.shutdown()
        server.close()
    }

    private fun serve(): String {
        // Port 0 lets the server take any free port, which is read back through server.port.
        server = StandInServer(folder.root, 0)
        val host = "http://localhost:${server.port}"
        // The resources name stream.test, so rewriting that host to the local one makes every URL
        // in them reach this server.
        val res = { name: String -> javaClass.getResource("/player/$name")!!.readText().replace("http://stream.test", host) }
        File(folder.root, "live").mkdirs()
        File(folder.root, "csm").mkdirs()
        // The master's analytics tag is pointed at /csm/vast, so the live session polls the VAST
        // file written below rather than a VMAP.
        File(folder.root, "live/master.m3u8").writeText(res("master.m3u8").replace("/csm/analytics;", "/csm/vast;"))
        // The file is stored under the exact name, including ;jsessionid=SID42, that the rewritten
        // analytics URL asks for, and its tracking URLs point at this server as well.
        File(folder.root, "csm/vast;jsessionid=SID42").writeText(res("vast.xml").replace("http://HOST", host))
        return host
    }

    @Test
    fun liveSessionThroughProxyReportsAdvertFromPolledVast() {
        val host = serve()
        val sessions = LinkedBlockingQueue<Session>()
        // The listener gets each created session as its event payload, and the queue hands it over
        // to the test thread.
        val factory = SessionFactory.create(EventListener { sessions.put(it.payload as Session) },
            object : Session.SessionProperties("$host/live/master.m3u8") {}, Session.PlaybackMode.LIVE)!!

        // the player loads the stream through the local proxy, which starts the session
        val served = URL(factory.playerUrl).readText()
        assertTrue(served.startsWith("#EXTM3U"))
        // The fetch above is what creates the session; poll waits up to 10 s, and a null result
        // fails the cast.
        val live = sessions.poll(10, TimeUnit.SECONDS) as SessionLive
        session = live
        assertEquals(Session.State.INITIALISED, live.state)
        // The player URL is the first variant with the session id taken from the analytics URL,
        // the same form that ManifestParserTest checks.
        assertEquals("$host/csm/live/1234.m3u8;jsessionid=SID42?yo.x=1", live.playerUrl)

        val events = CopyOnWriteArrayList<String>()
        val vast = CountDownLatch(1)
        val started = CountDownLatch(1)
        // Each callback appends a tag so the full order can be compared at the end; tracking calls
        // append only their event type.
        live.addAnalyticListener(object : AnalyticEventListener {
            override fun onAdvertBreakEnd(adBreak: AdBreak) { events += "breakEnd" }
            override fun onAdvertBreakStart(adBreak: AdBreak) { events += "breakStart" }
            override fun onAdvertEnd(advert: Advert) { events += "end:${advert.velnodexId}" }
            override fun onAdvertStart(advert: Advert) { events += "start:${advert.velnodexId}"; started.countDown() }
            override fun onTimelineUpdateReceived(payload: VmapPayload) {}
            override fun onTrackingUrlCalled(advert: Advert, eventType: String, trackingUrl: String) { events += eventType }
            override fun onVastReceived(payload: VastPayload) { events += "vast"; vast.countDown() }
        })
        val player = EventSourceImpl()
        val metadata = EventSourceImpl()
        live.setPlayerStateSource(player)
        live.setTimedMetadataSource(metadata)

        // playing starts the analytics poller
        player.notify(PlayerState(PlaybackState.PLAYING, 0, false))
        // Polling starts only once the state is PLAYING, and the latch waits for the first VAST to
        // arrive.
        assertTrue(vast.await(10, TimeUnit.SECONDS))

        // the first ID3 tag of advert vx1 opens the break and starts the advert
        metadata.notify(TimedMetadata.createFromMetadata("vx1", "1:3", "S", "10"))
        assertTrue(started.await(5, TimeUnit.SECONDS))
        assertEquals("vx1", live.currentAdvert.velnodexId)
        // Expected order: the VAST, the break start, the advert start, then the advert's
        // Impression and start tracking events.
        assertEquals(listOf("vast", "breakStart", "start:vx1", "Impression", "start"), events.toList())
        // The tracking requests can reach the server after the callbacks, so the recorded requests
        // are polled for the Impression and start paths from vast.xml.
        waitFor { server.requests.contains("GET /imp/ad1") && server.requests.contains("GET /track/start") }
    }

    @Test
    fun playlistWithoutAnalyticsCompletesWithoutAnalytics() {
        val host = serve()
        // Overwrites the master with a single variant and no analytics tag.
        File(folder.root, "live/master.m3u8").writeText("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\n$host/csm/live/1/a.m3u8\n")
        val sessions = LinkedBlockingQueue<Session>()
        val factory = SessionFactory.create(EventListener { sessions.put(it.payload as Session) },
            object : Session.SessionProperties("$host/live/master.m3u8") {}, Session.PlaybackMode.LIVE)!!

        URL(factory.playerUrl).readText()
        val live = sessions.poll(10, TimeUnit.SECONDS)!!
        session = live
        assertEquals(Session.State.NO_ANALYTICS, live.state)
        // The session still arrives, but it reports NO_ANALYTICS and -10 as its result code.
        assertEquals(-10, live.resultCode)
    }

    @Test
    fun livePauseSessionFollowsTheVmapWindowAndPollsPauseWhilePaused() {
        val host = serve()
        // The live-pause test needs the analytics path as the master names it, so the VMAP is
        // written there and the master is rewritten without the /csm/vast change.
        File(folder.root, "csm/analytics;jsessionid=SID42").writeText(javaClass.getResource("/player/vmap.xml")!!.readText().replace("http://HOST", host))
        File(folder.root, "live/master.m3u8").writeText(javaClass.getResource("/player/master.m3u8")!!.readText().replace("http://stream.test", host))
        // An empty file gives the pause request something to fetch.
        File(folder.root, "csm/pause;jsessionid=SID42").writeText("")
        val sessions = LinkedBlockingQueue<Session>()
        val factory = SessionFactory.create(EventListener { sessions.put(it.payload as Session) },
            object : Session.SessionProperties("$host/live/master.m3u8") {}, Session.PlaybackMode.LIVEPAUSE)!!

        URL(factory.playerUrl).readText()
        val pause = sessions.poll(10, TimeUnit.SECONDS) as SessionLivePause
        session = pause
        assertEquals(Session.State.INITIALISED, pause.state)
        val timeline = LinkedBlockingQueue<VmapPayload>()
        pause.addAnalyticListener(object : LogAnalyticEventListener() {
            override fun onTimelineUpdateReceived(payload: VmapPayload) { timeline.put(payload) }
        })
        val player = EventSourceImpl()
        pause.setPlayerStateSource(player)

        player.notify(PlayerState(PlaybackState.PLAYING, 0, false))
        // PLAYING makes the session fetch the VMAP, and its single linear break b1 comes through
        // the timeline callback.
        assertEquals("b1", (timeline.poll(10, TimeUnit.SECONDS)!!.adBreaks.single() as AdBreak).breakId)
        // the window runs from the VMAP's pdtstart to its pdtend
        assertEquals(0L, pause.windowStart)
        assertEquals(3_600_000L, pause.windowEnd)

        // A PAUSED state should make the session request the pause URL named in the master.
        player.notify(PlayerState(PlaybackState.PAUSED, 1000, false))
        waitFor { server.requests.contains("GET /csm/pause;jsessionid=SID42") }
    }

    /**
     * Checks every 50 ms for up to 5 s, then asserts once more so that a timeout fails on the last
     * state seen.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue(check())
    }
}
