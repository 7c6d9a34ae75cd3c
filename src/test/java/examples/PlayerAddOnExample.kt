/*
 * Opens a VOD session through the player add-on classes, using the first .vmap file in a data
 * folder served on port 18091, and prints the ad breaks and events that reach an
 * AddonManagerDelegate. The DI container supplies the event sources, adapter source, factories,
 * delegate and error dispatcher that VelnoDexSessionVod and its helpers resolve. Once the session
 * is created, a session listener and an analytics listener are attached and the adapter is set.
 * Positions are then pushed one second at a time, from 0 to the stream duration, between a PLAYING
 * state and a STOPPED state.
 */
package examples

import android.app.Application
import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.internal.data.CommonPlayerState
import com.sky.core.player.sdk.addon.AdInsertionErrorDispatcher
import com.sky.core.player.sdk.addon.velnodex.SessionFactoryWrapper
import com.sky.core.player.sdk.addon.velnodex.SessionFactoryWrapperInterface
import com.sky.core.player.sdk.addon.velnodex.SessionWrapperFactory
import com.sky.core.player.sdk.addon.velnodex.SessionWrapperFactoryInterface
import com.sky.core.player.sdk.addon.velnodex.VelnoDexAnalyticsListener
import com.sky.core.player.sdk.addon.velnodex.VelnoDexPlayerAdapter
import com.sky.core.player.sdk.addon.velnodex.VelnoDexPlayerAdapterSource
import com.sky.core.player.sdk.addon.velnodex.VelnoDexPlayerAdapterSourceInterface
import com.sky.core.player.sdk.addon.velnodex.VelnoDexSessionListenerImpl
import com.sky.core.player.sdk.addon.velnodex.VelnoDexSessionProperties
import com.sky.core.player.sdk.addon.velnodex.VelnoDexSessionVod
import com.velnodex.util.event.EventSourceImpl
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServer
import start.Start
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS

/**
 * Example of the player add-on pieces (com/sky/core/player, its stream-ad add-on): a VOD session as the add-on's
 * handler opens one (VelnoDexSessionVod on its DI bindings), on the data folder's VMAP (*.vmap); the player core
 * (the stand-in host in stubs/com/sky/core/player) gets the ad breaks and, as the player adapter walks the
 * playhead through the stream in 1 s steps, the ad events.
 *   mvn -B -q test-compile exec:java@run -Dstart.main=examples.PlayerAddOnExample -Dstart=data/examples/player
 */
object PlayerAddOnExample {
    @JvmStatic fun main(args: Array<String>) = Start.run(Run::class.java, "example.data", args.firstOrNull() ?: "data/examples/player")

    /**
     * One-line summaries for the delegate's prints; the ad's sequence is shown counting from 1, so
     * sequence 0 of 2 ads reads 1 of 2.
     */
    fun AdBreakData.show() = "$identifier at ${startTime} ms, ${duration} ms, ${adBreakPosition.type}"
    fun AdData.show() = "'$title' by $advertiser ($id, ${duration} ms, ${adPosition.sequence + 1} of ${adPosition.size})"

    @RunWith(RobolectricTestRunner::class)
    @Config(application = Application::class)
    class Run {
        @Test fun run() {
            val data = File(System.getProperty("example.data"))
            // The VMAP path is made relative, with forward slashes, so it can be appended to the
            // server URL; first throws if the folder holds no .vmap file.
            val vmap = data.walk().first { it.extension == "vmap" }.relativeTo(data).invariantSeparatorsPath
            // Receives what the add-on reports to the player core and prints each callback.
            val host = object : AddonManagerDelegate {
                override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) = adBreaks.forEach { b ->
                    println("ad break ${b.show()}: " + b.ads.joinToString { it.show() })
                }
                override fun onAdBreakStarted(adBreak: AdBreakData) = println("break start ${adBreak.identifier}")
                override fun onAdStarted(adData: AdData, adBreak: AdBreakData) = println("  ad start ${adData.show()}")
                override fun onAdEnded(adData: AdData, adBreak: AdBreakData) = println("  ad end '${adData.title}'")
                override fun onAdBreakEnded(adBreak: AdBreakData) = println("break end ${adBreak.identifier}")
                override fun onAdError(error: CommonPlayerError, adData: AdData, adBreak: AdBreakData) = println("ad error $error")
                override fun onSSAISessionReleased() = println("session released")
            }
            val di = DI {
                // The two event sources are told apart by tag, and as singletons every class that
                // resolves a given tag gets the same source.
                bind<EventSourceImpl>(tag = "PLAYER_STATE") with singleton { EventSourceImpl() }
                bind<EventSourceImpl>(tag = "TIMED_METADATA") with singleton { EventSourceImpl() }
                bind<VelnoDexPlayerAdapterSourceInterface>() with singleton { VelnoDexPlayerAdapterSource(di) }
                bind<SessionFactoryWrapperInterface>() with singleton { SessionFactoryWrapper() }
                bind<SessionWrapperFactoryInterface>() with singleton { SessionWrapperFactory(di) }
                // The delegate is handed over as a WeakReference, and the local host variable
                // keeps it reachable for the whole run.
                bind<WeakReference<AddonManagerDelegate>>() with instance(WeakReference(host))
                // Every resolve of the dispatcher, whatever its string argument, gets a new object
                // that overrides none of the interface's members.
                bind<AdInsertionErrorDispatcher>() with factory { _: String -> object : AdInsertionErrorDispatcher {} }
            }
            // use closes the server when the block ends, which is after the session has been shut
            // down.
            StandInServer(data, 18091).use {
                val session = VelnoDexSessionVod(VelnoDexSessionProperties("http://localhost:18091/$vmap", "example"), di)
                val created = CountDownLatch(1)
                // Both the success and the error callbacks release the latch, so the wait ends
                // either way, and await gives up after 10 s if neither fires.
                session.createNativeSession({ created.countDown() }, { println("session error: $it"); created.countDown() })
                created.await(10, SECONDS)
                println("Session: initialised ${session.isInitialised()}, result code ${session.getSessionResultCode()}, " +
                    "stream URL ${session.getPlayerUrl()}, ${session.getStreamDuration()} ms")
                val listener = VelnoDexSessionListenerImpl("video/mp4", di)
                session.addAnalyticListener(VelnoDexAnalyticsListener(session, listener))
                val adapter = VelnoDexPlayerAdapter(di)
                session.setPlayerAdapter(adapter)
                // The ad data is pushed to the listener by hand before playback starts.
                listener.onAdDataReceived(session.getAdvertsData())
                adapter.onStateChanged(CommonPlayerState.PLAYING, 0)
                // Steps of 1000 ms from 0 through the duration: a 65000 ms stream gives 0, 1000,
                // …, 65000, which is 66 updates.
                for (position in 0..session.getStreamDuration().toInt() step 1000) adapter.updatePlayerPosition(position)
                adapter.onStateChanged(CommonPlayerState.STOPPED, session.getStreamDuration().toInt())
                // Leaves 500 ms for anything the last updates set off before the session is shut
                // down.
                Thread.sleep(500)
                session.shutDown()
                // The release is reported to the listener after shutDown, which ends the printout.
                listener.onSessionReleased()
            }
        }
    }
}
