/*
 * Runs the VOD ad-insertion session against a VMAP file served from a temporary folder by a local
 * HTTP server. It checks the parsed ad break and the ad events raised as a player adapter reports
 * positions. It also checks their relay to an AddonManagerDelegate and the case with no VMAP.
 * startVod must run first in each test, since it creates the server that tearDown closes.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdPosition
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.internal.data.CommonPlayerState
import com.sky.core.player.sdk.addon.AdInsertionErrorDispatcher
import com.velnodex.util.event.EventSourceImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServer
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VelnoDexSessionTest {

    /**
     * A fresh folder per test holds the served VMAP.
     */
    @get:Rule val folder = TemporaryFolder()
    private lateinit var server: StandInServer

    /**
     * Every binding is a singleton, so the session and any adapter built from this container share
     * the same event sources; the two EventSourceImpl bindings differ only by tag.
     */
    private val injector = DI {
        bind<SessionFactoryWrapperInterface>() with singleton { SessionFactoryWrapper() }
        bind<SessionWrapperFactoryInterface>() with singleton { SessionWrapperFactory(di) }
        bind<EventSourceImpl>(tag = "PLAYER_STATE") with singleton { EventSourceImpl() }
        bind<EventSourceImpl>(tag = "TIMED_METADATA") with singleton { EventSourceImpl() }
        bind<VelnoDexPlayerAdapterSourceInterface>() with singleton { VelnoDexPlayerAdapterSource(di) }
    }

    @After
    fun tearDown() = server.close()

    /**
     * Waits until createNativeSession reports success or failure, or ten seconds pass, and returns
     * the session with the failure, null on success. Port 0 is passed and the real port read back;
     * a null vmap writes no file.
     */
    private fun startVod(vmap: String?): Pair<VelnoDexSessionVod, Throwable?> {
        server = StandInServer(folder.root, 0)
        val host = "http://localhost:${server.port}"
        if (vmap != null) File(folder.root, "vod.vmap").writeText(vmap.replace("http://HOST", host))
        val session = VelnoDexSessionVod(VelnoDexSessionProperties("$host/vod.vmap", "test-agent"), injector)
        val done = CountDownLatch(1)
        var error: Throwable? = null
        // Both callbacks count down, so a failure also ends the wait; error is set before
        // countDown, so it is visible after await returns.
        session.createNativeSession({ done.countDown() }, { error = it; done.countDown() })
        done.await(10, TimeUnit.SECONDS)
        return session to error
    }

    @Test
    fun vodSessionReportsAdBreaksAndAdEventsAsPlayerAdData() {
        val (session, error) = startVod(javaClass.getResource("/player/vmap.xml")!!.readText())
        assertEquals(null, error)
        assertTrue(session.isInitialised())
        assertEquals("http://stream.test/csm", session.getPlayerUrl())

        val breaks = session.getAdvertsData()
        val only = breaks.single() as AdBreakData.Original
        // One midroll starting at 300000 ms, reported as first of one, with the ad's position
        // equal to its break's.
        assertEquals(AdPosition(0, 1, AdPositionType.MidRoll), only.adBreakPosition)
        assertEquals(300000L, only.startTimeIndicatorInStream)
        assertEquals(listOf("Car"), only.ads.map { it.title })
        assertEquals(AdPosition(0, 1, AdPositionType.MidRoll), only.ads[0].adPosition)

        val events = mutableListOf<String>()
        session.addAnalyticListener(VelnoDexAnalyticsListener(session, object : VelnoDexSessionListener {
            override fun onAdvertStart(advertData: AdData?, adBreakData: AdBreakData?) { events += "start:${advertData?.title}" }
            override fun onAdvertEnd(advertData: AdData?, adBreakData: AdBreakData?) { events += "end:${advertData?.title}" }
            override fun onAdvertBreakStart(adBreak: AdBreakData?) { events += "breakStart:${adBreak?.identifier}" }
            override fun onAdvertBreakEnd(adBreak: AdBreakData?) { events += "breakEnd:${adBreak?.identifier}" }
            override fun onAdDataReceived(adBreaks: List<AdBreakData?>) {}
            override fun onAdvertError(error: CommonPlayerError, advert: AdData?, adBreak: AdBreakData?) {}
            override fun onSessionReleased() {}
        }))
        val adapter = VelnoDexPlayerAdapter(injector)
        session.setPlayerAdapter(adapter)
        adapter.onStateChanged(CommonPlayerState.PLAYING, 0)
        // Positions go from before the break at 1000 ms, into it at 300500, through 310000 and
        // past it at 321000; the expected events show the break and its ad both start and end
        // within that span.
        for (position in listOf(1000, 300500, 310000, 321000)) adapter.updatePlayerPosition(position)

        assertEquals(listOf("breakStart:b1", "start:Car", "end:Car", "breakEnd:b1"), events)
        session.shutDown()
    }

    @Test
    fun addonManagerHearsTheAdEventsThroughTheSessionListener() {
        val (session, _) = startVod(javaClass.getResource("/player/vmap.xml")!!.readText())
        val events = mutableListOf<String>()
        val delegate = object : AddonManagerDelegate {
            override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) { events += "data:${adBreaks.size}" }
            override fun onAdBreakStarted(adBreak: AdBreakData) { events += "breakStarted:${adBreak.identifier}" }
            override fun onAdBreakEnded(adBreak: AdBreakData) { events += "breakEnded:${adBreak.identifier}" }
            override fun onAdStarted(adData: AdData, adBreak: AdBreakData) { events += "adStarted:${adData.title}" }
            override fun onAdEnded(adData: AdData, adBreak: AdBreakData) { events += "adEnded:${adData.title}" }
            override fun onAdError(error: CommonPlayerError, adData: AdData, adBreak: AdBreakData) {}
            override fun onSSAISessionReleased() { events += "released" }
        }
        // A child container keeping every binding of injector and adding the delegate through a
        // weak reference, plus a factory giving an error dispatcher with only its default members.
        val di = DI {
            extend(injector)
            bind<WeakReference<AddonManagerDelegate>>() with instance(WeakReference(delegate))
            bind<AdInsertionErrorDispatcher>() with factory { _: String -> object : AdInsertionErrorDispatcher {} }
        }
        val listener = VelnoDexSessionListenerImpl("video/mp4", di)
        // The break data is handed over by hand before the analytics wiring, which is why data:1
        // comes first.
        listener.onAdDataReceived(session.getAdvertsData())
        session.addAnalyticListener(VelnoDexAnalyticsListener(session, listener))
        val adapter = VelnoDexPlayerAdapter(injector)
        session.setPlayerAdapter(adapter)
        // Unlike the first test no PLAYING state is sent; position updates alone raise the events.
        for (position in listOf(1000, 300500, 321000)) adapter.updatePlayerPosition(position)
        listener.onSessionReleased()

        assertEquals(listOf("data:1", "breakStarted:b1", "adStarted:Car", "adEnded:Car", "breakEnded:b1", "released"), events)
        session.shutDown()
    }

    @Test
    fun vodSessionWithoutVmapIsNotInitialised() {
        // With no file served the session records result code 404 and stays uninitialised.
        val (session, _) = startVod(null)
        assertEquals(false, session.isInitialised())
        assertEquals(404, session.getSessionResultCode())
    }
}
