package com.cylara.media

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.video.NBCPlayerView
import com.cylara.views.MobileFreewheelAdView
import com.cylara.views.NBCExoPlayerPipView
import com.cylara.views.PlaylistVideoOverlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.ComscoreNatives
import start.Device

/**
 * Overlay video player: a playlist link opening the app loads the playlist from the
 * content API, opens the playlist overlay with its title and plays the video the link starts at.
 * Pre-roll ads: the player asks the ad server for a pre-roll first; with no ad in the
 * answer the ad break ends and the video is fetched.
 * Picture-in-picture: leaving the app while a video is open moves it to the system's
 * window; with no video open the app just leaves. The window's Pause button pauses the video.
 */
@RunWith(RobolectricTestRunner::class)
class VideoOverlayTest {
    private val compose = createEmptyComposeRule()

    // The videos' files are not served: the player fails to load them and stays told to play, so no video ends
    // (as a served file can at any moment, see MediaTestData.silentWav) and moves the playlist on mid-case.
    private val data = MediaTestData(
        files = mapOf("api/playlist/pl1@size=20" to """{"header":"Top videos","videos":[
            {"type":"video","id":"h1","headline":"First video","videoUrl":"http://localhost:18080/video/h1.mp4"},
            {"type":"video","id":"h2","headline":"Second video","videoUrl":"http://localhost:18080/video/h2.mp4"}]}""")
    )

    @get:Rule val chain: RuleChain = RuleChain.outerRule(data).around(compose)

    // the device has a WebView (the playlist route checks for one)
    @Before fun device() {
        ComscoreNatives.answerMissing()
        Device.installWebView()
    }

    private val playlistLink = Intent(Intent.ACTION_VIEW, Uri.parse("cylara://playlist/pl1?start=1"),
        ApplicationProvider.getApplicationContext(), MainActivity::class.java)

    private fun <T : View> View.find(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }

    private fun ActivityScenario<MainActivity>.activity(): MainActivity {
        lateinit var activity: MainActivity
        onActivity { activity = it }
        return activity
    }

    @Test
    fun playlistLinkOpensTheOverlayAndPlaysItsStartVideoAfterThePreRoll() {
        ActivityScenario.launch<MainActivity>(playlistLink).use { scenario ->
            val root = scenario.activity().window.decorView
            advanceUntil { root.find(PlaylistVideoOverlay::class.java)?.visibility == View.VISIBLE }
            advanceUntil { root.find(NBCExoPlayerPipView::class.java) != null }
            val overlay = root.find(PlaylistVideoOverlay::class.java)!!
            assertEquals("Top videos", overlay.findViewById<android.widget.TextView>(R.id.title).text.toString())

            val ad = root.find(MobileFreewheelAdView::class.java)!!
            advanceUntil { ad.adManager?.hasRolled == true }
            assertFalse(ad.isShown)
            advanceUntil { data.requests.any { it.startsWith("GET /video/") } }
            assertEquals("GET /video/h2.mp4", data.requests.first { it.startsWith("GET /video/") })
        }
    }

    @Test
    fun leavingTheAppWithAVideoOpenEntersSystemPip() {
        val leave = { activity: MainActivity -> InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(activity) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val activity = scenario.activity()
            leave(activity)
            assertFalse(activity.isInPictureInPictureMode)
        }
        ActivityScenario.launch<MainActivity>(playlistLink).use { scenario ->
            val activity = scenario.activity()
            advanceUntil { activity.window.decorView.find(NBCExoPlayerPipView::class.java) != null }
            leave(activity)
            assertTrue(activity.isInPictureInPictureMode)
        }
    }

    @Test
    fun thePipWindowsPauseButtonPausesTheVideo() {
        ActivityScenario.launch<MainActivity>(playlistLink).use { scenario ->
            val activity = scenario.activity()
            val root = activity.window.decorView
            val playing = { root.find(NBCPlayerView::class.java)?.player?.playWhenReady == true }
            // the player is told to play once the pre-roll break has ended
            advanceUntil(20) { root.find(MobileFreewheelAdView::class.java)?.adManager?.hasRolled == true && playing() }
            InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(activity)
            // the system tells the activity that it is in the window, whose Pause button then sends its intent
            activity.onPictureInPictureModeChanged(true, activity.resources.configuration)
            activity.sendBroadcast(Intent("media_control").putExtra("control_type", 2))
            advanceUntil { !playing() }
        }
    }
}
