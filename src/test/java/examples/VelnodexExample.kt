/*
 * Runs a live session through SessionFactory on a data folder served at port 18091. The proxied
 * manifest is fetched once to start the session, and a listener prints the VAST and the ad events.
 * PLAYING starts the analytics polling, and each line of id3.txt is then fed in as timed metadata.
 * The session is shut down before the server closes.
 */
package examples

import android.app.Application
import com.velnodex.android.hls.analytic.AnalyticEventListener
import com.velnodex.android.hls.analytic.Session
import com.velnodex.android.hls.analytic.SessionFactory
import com.velnodex.android.hls.analytic.SessionLive
import com.velnodex.android.hls.analytic.advert.AdBreak
import com.velnodex.android.hls.analytic.advert.Advert
import com.velnodex.android.xml.VastPayload
import com.velnodex.android.xml.VmapPayload
import com.velnodex.hls.TimedMetadata
import com.velnodex.hls.player.PlaybackState
import com.velnodex.hls.player.PlayerState
import com.velnodex.util.event.EventSourceImpl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServer
import start.Start
import java.io.File
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

/**
 * Example of the stream-ad SDK (com/velnodex): a live session as the player add-on opens one
 * (SessionFactory in LIVE mode, behind its local proxy). The player's first fetch goes through the proxy, whose
 * parser reads the data folder's master manifest (master.m3u8 or master.mpd) and its ad tags; the session polls
 * the analytics URL that they name (a VAST) once playing, and follows the segments' ID3 tags (id3.txt).
 *   mvn -B -q test-compile exec:java@run -Dstart.main=examples.VelnodexExample -Dstart=data/examples/velnodex
 */
object VelnodexExample {
    @JvmStatic fun main(args: Array<String>) = Start.run(Run::class.java, "example.data", args.firstOrNull() ?: "data/examples/velnodex")

    @RunWith(RobolectricTestRunner::class)
    @Config(application = Application::class)
    class Run {
        @Test fun run() {
            val data = File(System.getProperty("example.data"))
            // The first file whose name starts with master., as a forward-slash path relative to
            // the folder.
            val master = data.walk().first { it.name.startsWith("master.") }.relativeTo(data).invariantSeparatorsPath
            StandInServer(data, 18091).use {
                val sessions = LinkedBlockingQueue<SessionLive>()
                val properties = object : Session.SessionProperties("http://localhost:18091/$master") {}
                // The lambda receives each created session, and the cast assumes LIVE mode yields
                // a SessionLive.
                val factory = SessionFactory.create({ sessions.put(it.payload as SessionLive) }, properties, Session.PlaybackMode.LIVE)
                println("Player URL (through the proxy): ${factory.playerUrl}")
                // The session is created only once this fetch goes through the proxy, so the poll
                // below waits on it.
                println("Manifest the player gets: ${URL(factory.playerUrl).readText().lines().size} lines")
                // The !! fails the run if no session arrives within 10 s.
                val session = sessions.poll(10, SECONDS)!!
                println("Session: ${session.state}, result code ${session.resultCode}, stream URL ${session.playerUrl}")

                val vast = LinkedBlockingQueue<VastPayload>()
                session.addAnalyticListener(object : AnalyticEventListener {
                    override fun onVastReceived(payload: VastPayload) {
                        println("VAST: break of ${payload.adbreak.duration} ms: " +
                            payload.adbreak.adverts.joinToString { "${it.identifier} '${it.adTitle}' ${it.duration} ms" })
                        vast.put(payload)
                    }
                    override fun onAdvertBreakStart(adBreak: AdBreak?) = println("break start: ${adBreak?.adverts?.size} adverts")
                    override fun onAdvertStart(advert: Advert?) = println("advert start: ${advert?.identifier} '${advert?.adTitle}' by ${advert?.advertiser}")
                    override fun onTrackingUrlCalled(advert: Advert?, eventType: String?, trackingUrl: String?) = println("  report $eventType: $trackingUrl")
                    override fun onAdvertEnd(advert: Advert?) = println("advert end: ${advert?.identifier}")
                    override fun onAdvertBreakEnd(adBreak: AdBreak?) = println("break end")
                    override fun onTimelineUpdateReceived(payload: VmapPayload) {}
                })
                val playerState = EventSourceImpl()
                val timedMetadata = EventSourceImpl()
                session.setPlayerStateSource(playerState)
                session.setTimedMetadataSource(timedMetadata)
                playerState.notify(PlayerState(PlaybackState.PLAYING, 0, false))
                // Waits up to 10 s for the first VAST and carries on without it, so the ID3 lines
                // are still fed in.
                vast.poll(10, SECONDS) ?: println("no VAST from the analytics URL")
                // Blank lines and # comment lines are skipped. Every other line must hold at least
                // four whitespace-separated fields, or the destructuring throws, and any extra
                // fields are ignored.
                File(data, "id3.txt").readLines().filter { it.isNotBlank() && !it.startsWith("#") }.forEach { line ->
                    val (ymid, yseq, ytyp, ydur) = line.trim().split(Regex("\\s+"))
                    println("ID3 $line")
                    // createFromMetadata can give null; such lines are still printed but nothing
                    // is sent for them.
                    TimedMetadata.createFromMetadata(ymid, yseq, ytyp, ydur)?.let { timedMetadata.notify(it) }
                }
                // Leaves 500 ms for anything set off by the last tag before the session is shut
                // down.
                Thread.sleep(500)
                session.shutdown()
            }
        }
    }
}
