package com.cylara.media

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.content.edit
import androidx.media3.common.C
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.cylara.model.structures.Video
import com.cylara.video.NBCPlayerView
import com.cylara.views.NBCExoPlayerPipView
import com.cylara.views.PipMediaController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import start.ComscoreNatives

/**
 * Video captions preference: captions left on last time ("VideoCaptionsEnabled") turn on
 * the text track of the next video that plays (this one has none, so the user is told); the
 * player's caption toggle turns them off and stores the choice. Robolectric's audio track takes
 * the whole clip at once, so it may end at any step and the one-clip playlist start it again on a
 * new player, which takes the stored state when ready: the track state is awaited, not read at once.
 */
@RunWith(RobolectricTestRunner::class)
class VideoCaptionsTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(MediaTestData(media = listOf("video/c1.mp4"))).around(rule)

    @Before fun comscore() = ComscoreNatives.answerMissing()

    private fun <T : View> View.find(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }

    @Test
    fun savedCaptionsTurnOnTheTextTrackAndTheToggleStoresOff() {
        AppModule.sharedPreferences.edit(commit = true) { putBoolean("VideoCaptionsEnabled", true) }
        val video = Video(id = "c1", headline = "Captioned", videoUrl = "http://localhost:18080/video/c1.mp4", isVertical = false)
        rule.activity.loadPlaylist("Top videos", listOf(video), 0)
        val decor = rule.activity.window.decorView
        advanceUntil { decor.find(NBCExoPlayerPipView::class.java) != null }
        val root = decor.find(NBCExoPlayerPipView::class.java)!!
        val textOff = { root.find(NBCPlayerView::class.java)?.player?.trackSelectionParameters?.disabledTrackTypes?.contains(C.TRACK_TYPE_TEXT) }
        advanceUntil(20) { ShadowToast.getTextOfLatestToast() == rule.activity.getString(R.string.no_video_captions) }
        assertEquals(false, textOff())
        assertTrue(AppModule.sharedPreferences.getBoolean("VideoCaptionsEnabled", false))

        root.find(PipMediaController::class.java)!!.findViewById<ImageButton>(R.id.captions).performClick()
        assertFalse(AppModule.sharedPreferences.getBoolean("VideoCaptionsEnabled", true))
        advanceUntil { textOff() == true }
        assertTrue(root.findViewById<View>(R.id.caption_text).visibility == View.GONE)
    }
}
