package com.cylara.media

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.platform.app.InstrumentationRegistry
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.model.structures.Video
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

/**
 * Overlay video player (job 24): a horizontal playlist routed to the main screen opens the
 * playlist overlay with the playlist's title and puts the player over it. Pre-roll ads (job 25):
 * the player asks the ad server for a pre-roll first; with no ad in the answer the ad break ends.
 * Picture-in-picture (job 26): leaving the app while a video is open moves it to the system's
 * window; with no video open the app just leaves.
 */
@RunWith(RobolectricTestRunner::class)
class VideoOverlayTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(MediaTestData(media = listOf("video/h1.mp4", "video/h2.mp4"))).around(rule)

    @Before fun comscore() = ComscoreNatives.answerMissing()

    private fun video(id: String, title: String) =
        Video(id = id, headline = title, videoUrl = "http://localhost:18080/video/$id.mp4", isVertical = false)

    private fun <T : View> View.find(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }

    @Test
    fun playlistOpensTheOverlayWithThePlayerAfterThePreRoll() {
        rule.activity.loadPlaylist("Top videos", listOf(video("h1", "First video"), video("h2", "Second video")), 0)
        val root = rule.activity.window.decorView
        advanceUntil { root.find(PlaylistVideoOverlay::class.java)?.visibility == View.VISIBLE }
        advanceUntil { root.find(NBCExoPlayerPipView::class.java) != null }
        val overlay = root.find(PlaylistVideoOverlay::class.java)!!
        assertEquals("Top videos", overlay.findViewById<android.widget.TextView>(R.id.title).text.toString())

        val ad = root.find(MobileFreewheelAdView::class.java)!!
        advanceUntil { ad.adManager?.hasRolled == true }
        assertFalse(ad.isShown)
    }

    @Test
    fun leavingTheAppWithAVideoOpenEntersSystemPip() {
        val leave = { InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(rule.activity) }
        leave()
        assertFalse(rule.activity.isInPictureInPictureMode)

        rule.activity.loadPlaylist("Top videos", listOf(video("h1", "First video")), 0)
        advanceUntil { rule.activity.window.decorView.find(NBCExoPlayerPipView::class.java) != null }
        leave()
        assertTrue(rule.activity.isInPictureInPictureMode)
    }
}
