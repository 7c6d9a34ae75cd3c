/*
 * Exercises the older video views under Robolectric: the paged player, NBCVideoView's ad tick
 * counter, the phone player and the playlist strip. One listener is registered on the app event
 * bus before each test and unregistered after; it puts every FreewheelAdEvent and
 * VideoSelectedEvent into events, which tests filter by type. Clips are VideoNewsItem objects
 * built from JSON with a contentSrc url, and the url that played is read back from the video
 * view's shadow. settle turns the main looper in 200 ms steps until a condition holds but gives up
 * without failing after 50 rounds, so an unmet condition shows up in the next assertion.
 */
package com.brarelia.newsappcommon.video

import android.app.Activity
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.activities.NBCActivity
import com.brarelia.newsappcommon.application.NBCApplication
import com.brarelia.newsappcommon.busevents.FreewheelAdEvent
import com.brarelia.newsappcommon.model.data.NewsItemSwatch
import com.brarelia.newsappcommon.model.data.VideoNewsItem
import com.brarelia.newsappcommon.model.freshJavaModel
import com.brarelia.newsappcommon.utils.GlobalVals
import com.brarelia.newsappcommon.views.NBCVideoView
import com.brarelia.newsappcommon.views.VideoPlayerControlPhone
import com.google.gson.JsonParser
import com.renravel.msnbc.busevents.VideoSelectedEvent
import com.renravel.msnbc.views.NewsAppVideoPlayerControl
import com.renravel.msnbc.views.NewsAppVideoPlaylistControl
import com.squareup.otto.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.OldPhoneProgramApplication
import java.time.Duration

/** The oldest generation's video views: the paged player (FreeWheel pre-roll, then the clip), the phone player and the playlist strip. */
@RunWith(RobolectricTestRunner::class)
@Config(application = OldPhoneProgramApplication::class)
class OlderVideoViewsTest {
    /**
     * The phone player test runs inside this empty NBCActivity subclass rather than a plain
     * Activity.
     */
    class PhoneActivity : NBCActivity()

    /**
     * Fills through listener; JUnit makes a new test instance per method, so each test starts with
     * it empty.
     */
    private val events = mutableListOf<Any>()
    private val listener = object {
        @Subscribe fun onAd(event: FreewheelAdEvent) { events.add(event) }
        @Subscribe fun onVideo(event: VideoSelectedEvent) { events.add(event) }
    }

    @Before
    fun setUp() {
        freshJavaModel()
        NBCApplication.getEventBus().register(listener)
    }

    @After
    fun tearDown() = NBCApplication.getEventBus().unregister(listener)

    /**
     * Clip id gets the title "Clip id" and a contentSrc ending in /videos/id.mp4, which the tests
     * match against.
     */
    private fun video(id: String) = VideoNewsItem(JsonParser.parseString(
        """{"id": "$id", "type": "video", "title": "Clip $id", "contentSrc": "http://localhost:18080/videos/$id.mp4"}""").asJsonObject)

    // Posted work and AsyncTask results, within a bound.
    private fun settle(until: () -> Boolean) {
        // At most 50 rounds, 10 s of looper time, then it returns whether or not until() holds.
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            if (until()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun pagedPlayerRunsThePrerollThenPlaysTheClip() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val player = NewsAppVideoPlayerControl(activity)
        activity.setContentView(player)
        player.setDesiredHeight(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // laid out, as when the shell hands it clips
        player.setClips(arrayListOf(video("a1"), video("a2")), 0, true)
        // Read again on every call, since currentVideoView stays null until a page exists.
        val videoView = { player.currentVideoView?.findViewById<NBCVideoView>(R.id.videoView) }
        // A video URI is set only once the clip starts, after the pre-roll.
        settle { videoView()?.let { shadowOf(it).videoURIString } != null }

        assertEquals("http://localhost:18080/videos/a1.mp4", shadowOf(videoView()).videoURIString)
        // single() also checks that exactly one ad event was posted, and that it was prerollEnd.
        assertEquals(FreewheelAdEvent.Event.prerollEnd, events.filterIsInstance<FreewheelAdEvent>().single().event)
        assertEquals(View.GONE, player.findViewById<View>(com.renravel.msnbc.R.id.overlay).visibility)
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.pager).visibility)
        assertEquals("Clip a1", player.currentVideo.title)
    }

    @Test
    fun resumingTheAdTickCountsEachPlayedSecondOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val videoView = NBCVideoView(activity)
        activity.setContentView(videoView)
        videoView.start()
        // Reset after start(), so only ticks from the resume below are counted.
        GlobalVals.videoTimerSeconds = 0
        videoView.resumeAdUpdateRunnable() // the player fragment's first onResume, with no pause before it
        // Three virtual seconds give three ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(3, GlobalVals.videoTimerSeconds)

        // Pause then resume with no time between must not leave two tick runnables: three more
        // seconds add 3 to reach 6, not 9.
        videoView.pauseAdUpdateRunnable() // paused and resumed within the second
        videoView.resumeAdUpdateRunnable()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(6, GlobalVals.videoTimerSeconds)
    }

    @Test
    fun phonePlayerPlaysTheChosenClip() {
        val activity = Robolectric.buildActivity(PhoneActivity::class.java).setup().get()
        val player = VideoPlayerControlPhone(activity)
        activity.setContentView(player)
        // Clips load at position 0, then playFromPosition(1, false) moves to c2.
        player.setClips(arrayListOf(video("c1"), video("c2")), 0, false)
        player.playFromPosition(1, false)
        settle { shadowOf(player.player.videoView).videoURIString != null }

        assertEquals("http://localhost:18080/videos/c2.mp4", shadowOf(player.player.videoView).videoURIString)
        // The title view follows the clip that plays, c2.
        assertEquals("Clip c2", activity.findViewById<TextView>(R.id.textViewTitle).text.toString())
        assertEquals("Clip c2", player.currentVideo.title)
    }

    @Test
    fun playlistTileTapSendsTheVideoWithItsPlaylist() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val playlist = NewsAppVideoPlaylistControl(activity)
        activity.setContentView(playlist)
        playlist.loadVideos(listOf(NewsItemSwatch(video("b1")), NewsItemSwatch(video("b2"))))
        val pager = playlist.findViewById<ViewPager>(com.renravel.msnbc.R.id.storyBrowser)
        // Tiles are built asynchronously, so the wait ends once the pager has a page.
        settle { pager.childCount > 0 }

        // Both tiles fit on the first page, in list order.
        val page = pager.getChildAt(0) as ViewGroup
        assertEquals(2, page.childCount)
        assertEquals("Clip b2", page.getChildAt(1).findViewById<TextView>(R.id.gridItemTitle).text.toString())
        page.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The event carries the tapped video and the whole playlist of 2.
        val selected = events.filterIsInstance<VideoSelectedEvent>().single()
        assertEquals(video("b2").id, selected.selectedVideo.id)
        assertEquals(2, selected.playlistItems.size)
    }

    @Test
    fun clearingThePlaylistEmptiesTheStrip() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val playlist = NewsAppVideoPlaylistControl(activity)
        activity.setContentView(playlist)
        playlist.loadVideos(listOf(NewsItemSwatch(video("b1")), NewsItemSwatch(video("b2"))))
        val pager = playlist.findViewById<ViewPager>(com.renravel.msnbc.R.id.storyBrowser)
        settle { pager.childCount > 0 }

        // A null playlist clears the strip.
        playlist.loadVideosForPlaylist(null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        assertEquals(1, pager.adapter!!.count) // an empty list still has its one, empty page
        // Each page left in the pager has no tiles.
        assertEquals(listOf(0), (0 until pager.childCount).map { (pager.getChildAt(it) as ViewGroup).childCount })
    }
}
