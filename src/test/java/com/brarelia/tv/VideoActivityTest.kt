package com.brarelia.tv

import android.app.Fragment
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.support.v17.leanback.widget.HorizontalGridView
import android.widget.TextView
import com.brarelia.newsappcommon.model.sync.FeedsService
import com.brarelia.newsappcommon.views.FreewheelAdView
import com.brarelia.tv.app.ARGS_ITEM_ID
import com.brarelia.tv.app.ARGS_PLAYLIST_ID
import com.brarelia.tv.app.ARGS_SHOW_PREROLL
import com.brarelia.tv.app.CaptionsSettingsFragment
import com.brarelia.tv.app.MainSettingsFragment
import com.brarelia.tv.app.VideoActivity
import com.brarelia.tv.injection.D
import com.brarelia.tv.push.AlexaDirectiveEvent
import com.brarelia.tv.widget.EMDPadVideoView
import com.renravel.msnbc.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import start.OldTvProgramApplication
import java.io.File
import java.time.Duration

/** The TV app as a user meets it: feeds synced from data/oldtv, VideoActivity started, the intro played and the top feed auto-playing. */
@RunWith(RobolectricTestRunner::class)
@Config(application = OldTvProgramApplication::class)
class VideoActivityTest {
    private lateinit var server: StandInServer
    private lateinit var activity: VideoActivity

    @Before
    fun syncFeedsAndAutoPlay() {
        // Port 18080 is fixed and reused by every test, so stop() closes the server before the
        // next test's setup binds it again.
        server = StandInServer(File("data/oldtv"), 18080)
        Robolectric.buildService(FeedsService::class.java, Intent().putExtra("EXTRA_REFRESH_IS_MANUAL", true)).create().startCommand(0, 1)
        // Both the cover and nightly feeds must be stored before the activity starts, since the
        // browse test plays a nightly story.
        waitFor { listOf("cover", "nightly").all { D.I().nbcModelStore.storiesForSectionid(it).toBlocking().first().isNotEmpty() } }

        activity = Robolectric.buildActivity(VideoActivity::class.java).setup().get()
        // Focus is reported by hand; the wait after it uses 500 ms steps so the looper clock moves
        // quickly through the intro.
        activity.onWindowFocusChanged(true)
        waitFor(step = 500) { playingItem() == "a1" && videoView().isPlaying }
    }

    @After
    fun stop() = server.close()

    private fun videoFragment(): Fragment? = activity.fragmentManager.findFragmentById(R.id.video_container)

    private fun playingItem() = videoFragment()?.arguments?.getString(ARGS_ITEM_ID)

    /**
     * The player is the first child of the fragment's fullscreen_content; this throws if no video
     * fragment or view is present.
     */
    private fun videoView() = (videoFragment()!!.view!!.findViewById<ViewGroup>(R.id.fullscreen_content)).getChildAt(0) as EMDPadVideoView

    /**
     * Depth-first search for the first TextView whose text equals text exactly; null when none
     * matches.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    private fun clickItemTitled(title: String) {
        var view = find(activity.window.decorView, title)!!
        // The title's own TextView may not be clickable, so the click goes to the nearest
        // clickable ancestor, starting with the view itself.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    @Test
    fun homeAutoPlaysTheTopFeedAfterTheIntro() {
        assertEquals("cover", videoFragment()!!.arguments.getString(ARGS_PLAYLIST_ID))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.intro_anim_layout).visibility)
        // The first auto-played video comes without a preroll; the next one, in the following
        // test, has one.
        assertFalse(videoFragment()!!.arguments.getBoolean(ARGS_SHOW_PREROLL))
    }

    @Test
    fun theNextVideoPlaysAfterItsPreroll() {
        activity.onPlaybackEnded()
        waitFor { playingItem() == "a2" && videoView().isPlaying }

        assertTrue(videoFragment()!!.arguments.getBoolean(ARGS_SHOW_PREROLL))
        // hasRolled on the ad view's manager shows the preroll actually ran, not just that the
        // flag asked for it.
        assertTrue(videoFragment()!!.view!!.findViewById<FreewheelAdView>(R.id.ad).adManager!!.hasRolled)
    }

    @Test
    fun headsUpRowShowsThePlaylistAndPlaysAPick() {
        val hud = activity.findViewById<View>(R.id.hud_view)
        assertEquals(View.VISIBLE, hud.visibility)
        assertEquals("Top Videos", activity.findViewById<TextView>(R.id.hud_title).text.toString())
        waitFor { texts(hud).contains("Council votes on new park") }

        clickItemTitled("Council votes on new park")
        // Picking a story from the row plays it inside the same cover playlist.
        waitFor { playingItem() == "a2" }
        assertEquals("cover", videoFragment()!!.arguments.getString(ARGS_PLAYLIST_ID))
    }

    @Test
    fun browsingPlaysAStoryOfAnotherFeed() {
        // DPAD_DOWN from the playing video opens the browse rows.
        activity.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN))
        waitFor { texts(activity.window.decorView).containsAll(listOf("Top Videos", "Nightly")) && find(activity.window.decorView, "Evening report") != null }

        // the row of "Nightly": its header, its cards, the selected card's title "Evening report"
        val row = find(activity.window.decorView, "Nightly")!!.parent as ViewGroup
        ((0 until row.childCount).map { row.getChildAt(it) }.first { it is HorizontalGridView } as ViewGroup).getChildAt(0).performClick()
        // The first card of the Nightly row is n1, and playing it switches the playlist to
        // nightly.
        waitFor { playingItem() == "n1" }
        assertEquals("nightly", videoFragment()!!.arguments.getString(ARGS_PLAYLIST_ID))
    }

    @Test
    fun captionSettingsStoreTheChosenSize() {
        // Settings open from a bus event; each click then waits for the next fragment in
        // settingsAnchor before the next step.
        D.I().eventBus.post(VideoActivity.SettingsClickEvent())
        waitFor { activity.fragmentManager.findFragmentById(R.id.settingsAnchor) is MainSettingsFragment }
        clickItemTitled("Closed captions")
        waitFor { activity.fragmentManager.findFragmentById(R.id.settingsAnchor) is CaptionsSettingsFragment }
        clickItemTitled("Text size")
        clickItemTitled("Large")

        // Large is stored as a size factor of 1.5; back from the captions screen returns to the
        // main settings.
        assertEquals(1.5f, D.I().sharedPreferences.getFloat("captions_size", 1f), 0f)
        activity.onBackPressed()
        waitFor { activity.fragmentManager.findFragmentById(R.id.settingsAnchor) is MainSettingsFragment }
    }

    @Test
    fun voiceDirectivesMoveThePlaylistAndPause() {
        // Directives are built from JSON with the app's object mapper; Next moves to a2 and Pause
        // stops the player.
        D.I().eventBus.post(D.I().objectMapper.readValue("""{"directive": "Next"}""", AlexaDirectiveEvent::class.java))
        waitFor { playingItem() == "a2" && videoView().isPlaying }

        D.I().eventBus.post(D.I().objectMapper.readValue("""{"directive": "Pause"}""", AlexaDirectiveEvent::class.java))
        waitFor { !videoView().isPlaying }
    }

    @Test
    fun tvTurnedOffPausesThePlayback() {
        // HDMI plug state 0 pauses and shows a "Paused" toast; state 1 resumes playback.
        activity.sendBroadcast(Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG).putExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0))
        waitFor { !videoView().isPlaying }
        assertEquals("Paused", (ShadowToast.getLatestToast().view as TextView).text.toString())

        activity.sendBroadcast(Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG).putExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 1))
        waitFor { videoView().isPlaying }
    }

    @Test
    fun lowStorageCleanupKeepsThePlayingFeed() {
        activity.sendBroadcast(Intent(Intent.ACTION_DEVICE_STORAGE_LOW))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // After the low-storage cleanup both cover stories, including the playing a1, are still
        // stored.
        assertEquals(listOf("a1", "a2"), D.I().nbcModelStore.storiesForSectionid("cover").toBlocking().first().map { it.id })
    }
}

/** Runs the main looper in steps of [step] ms (and real time passes) until [condition] holds, for 15 s at most (the TV app's tests). */
internal fun waitFor(step: Long = 50, condition: () -> Boolean) {
    // The 15 s limit is wall-clock time; a condition already true returns at once without idling.
    val end = System.currentTimeMillis() + 15000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
        Thread.sleep(20)
    }
}

/** The texts shown under [view], in layout order. */
internal fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
