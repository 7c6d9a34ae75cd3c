package com.cylara.media

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.Lifecycle
import androidx.test.platform.app.InstrumentationRegistry
import com.cylara.activities.MainActivity
import com.cylara.activities.embedlivevideo.PlayingMode
import com.cylara.activities.embedlivevideo.VideoDisplayMode
import com.cylara.adapters.component.EmbedLiveVideoConfig
import com.cylara.databinding.TileLiveVideoModuleBinding
import com.cylara.model.structures.VideoInfo
import com.cylara.utils.UserConfigs
import com.cylara.video.StreamSentryClient
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Embedded live stream (the home feed's tile: LiveTileTest): a tile that does not auto-play, or any
 * tile while video autoplay is set to "never", keeps its tease until tapped. A tap plays it fullscreen, and in the system
 * picture-in-picture window the stream's Pause and Play buttons pause and resume it.
 */
@RunWith(RobolectricTestRunner::class)
class LiveEmbedTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    private val data = MediaTestData()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(data).around(rule)

    private val live = VideoInfo.Linear(
        id = "live-1", adobeMap = emptyMap(), nielsen = HashMap(), comscore = HashMap(), mparticle = HashMap(),
        title = "Live now", pubDate = null, serviceKey = "news", url = "http://localhost:18080/live", isAuth = false
    )

    @Test
    fun tileWithoutAutoPlayKeepsItsTease() {
        UserConfigs.setAutoplaySettings(UserConfigs.ALWAYS)
        val tile = TileLiveVideoModuleBinding.inflate(rule.activity.layoutInflater)
        val embed = rule.activity.embedLiveVideoViewModel
        rule.runOnUiThread { rule.activity.onLiveEmbedTileAuthenticated(tile, EmbedLiveVideoConfig(false, live)) }
        rule.waitForIdle()
        assertEquals(VideoDisplayMode.TEASE, embed.currentDisplayMode)
        assertEquals(PlayingMode.UNDETERMINED, embed.currentPlayingMode)
    }

    /** With video autoplay set to "never", even an auto-play tile waits for a tap. */
    @Test
    fun autoplaySettingNeverKeepsAnAutoPlayTileAsTease() {
        UserConfigs.setAutoplaySettings(UserConfigs.NEVER)
        val tile = TileLiveVideoModuleBinding.inflate(rule.activity.layoutInflater)
        val embed = rule.activity.embedLiveVideoViewModel
        rule.runOnUiThread { rule.activity.onLiveEmbedTileAuthenticated(tile, EmbedLiveVideoConfig(true, live)) }
        rule.waitForIdle()
        assertEquals(VideoDisplayMode.TEASE, embed.currentDisplayMode)
        assertEquals(PlayingMode.UNDETERMINED, embed.currentPlayingMode)
    }

    /** A tap on the tile plays its stream fullscreen. */
    private fun playTheTileFullscreen(): MainActivity {
        val activity = rule.activity
        rule.waitUntil(10_000) { StreamSentryClient.initEvents.value.isInitialized }
        val tile = TileLiveVideoModuleBinding.inflate(activity.layoutInflater)
        rule.runOnUiThread {
            activity.onLiveEmbedTileAuthenticated(tile, EmbedLiveVideoConfig(false, live))
            tile.root.performClick()
        }
        advanceUntil { "GET /live/news.wav" in data.requests && !StreamSentryClient.isPaused() }
        return activity
    }

    @Test
    fun thePipWindowsPauseAndPlayButtonsPauseAndResumeTheStream() {
        val activity = playTheTileFullscreen()
        // Home takes the fullscreen player into the system's window, whose buttons then send their intents
        InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(activity)
        rule.runOnUiThread { activity.onPictureInPictureModeChanged(true, activity.resources.configuration) }
        activity.sendBroadcast(Intent("media_control").putExtra("control_type", 2))
        advanceUntil { StreamSentryClient.isPaused() }
        activity.sendBroadcast(Intent("media_control").putExtra("control_type", 1))
        advanceUntil { !StreamSentryClient.isPaused() }
    }

    /** The fullscreen stream goes on after the screen is stopped and started again (its player view is not added twice). */
    @Test
    fun theStreamPlaysAgainAfterTheScreenIsStoppedAndStarted() {
        playTheTileFullscreen()
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        advanceUntil { !StreamSentryClient.isPaused() }
    }
}
