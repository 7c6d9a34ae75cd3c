package com.cylara.media

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.cylara.activities.MainActivity
import com.cylara.activities.embedlivevideo.PlayingMode
import com.cylara.activities.embedlivevideo.VideoDisplayMode
import com.cylara.adapters.component.EmbedLiveVideoConfig
import com.cylara.databinding.TileLiveVideoModuleBinding
import com.cylara.model.structures.VideoInfo
import com.cylara.utils.UserConfigs
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Embedded live stream (job 29; the home feed's tile: LiveTileTest): a tile that does not auto-play, or any
 * tile while video autoplay is set to "never", keeps its tease until tapped.
 */
@RunWith(RobolectricTestRunner::class)
class LiveEmbedTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(MediaTestData()).around(rule)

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

    /** Job 28: with video autoplay set to "never", even an auto-play tile waits for a tap. */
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
}
