/*
 * Serves a home cover feed with one auto-play live item and a live player config that maps its
 * service key to a stream on the local server, with the embed flag and the native home turned on.
 * One test follows the view model's display and playing modes from embed to fullscreen. The other
 * replays player status events and reads the tile's loading view.
 */
package com.cylara.media

import android.view.View
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.activities.embedlivevideo.PlayingMode
import com.cylara.activities.embedlivevideo.VideoDisplayMode
import com.cylara.activities.embedlivevideo.VolumeState
import com.cylara.databinding.TileLiveVideoModuleBinding
import com.cylara.fragments.HomeFragment
import com.cylara.utils.UserConfigs
import com.cylara.video.StreamSentryClient
import com.calrara.streamsentrycore.shared.StreamSentryShared
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSPlaybackStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Embedded live stream from the home feed: its live tile, set to auto-play, starts the stream
 * (the URL the live player's config gives the tile's channel) muted in the tile; a tap takes it fullscreen.
 */
@RunWith(RobolectricTestRunner::class)
class LiveTileTest {
    /**
     * The cover item's serviceKey "news" must match the key under linearStreamUrls, and the media
     * path "live/news" gives that stream URL a silent WAV to load, so changing one without the
     * others leaves the tile with nothing to play.
     */
    private val data = MediaTestData(
        files = mapOf(
            "api/curation/mobile/news/cover/index.json" to """{"data":[{"type":"liveVideo","id":"live","item":{"type":"liveVideo",
                "id":"live-1","headline":"Live now","serviceKey":"news","autoplay":true}}]}""",
            "brarelia/ssconfig/v2/config.json" to """{"linearStreamUrls":{"news":"http://localhost:18080/live/news"}}"""
        ),
        flags = mapOf("live-video-embed" to true, "enable-home-web-fragment" to false),
        media = listOf("live/news")
    )
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(data).around(rule)

    @Test
    fun homeLiveTileAutoPlaysMutedAndATapGoesFullscreen() {
        UserConfigs.setAutoplaySettings(UserConfigs.ALWAYS)
        val embed = rule.activity.embedLiveVideoViewModel
        openTab<HomeFragment>(rule, R.id.bottom_nav_home)
        // MediaTestData resets the live player client to not initialized before the activity
        // starts, so an earlier test's client state cannot satisfy this wait.
        rule.waitUntil(10_000) { StreamSentryClient.initEvents.value.isInitialized }
        advanceUntil { embed.currentDisplayMode == VideoDisplayMode.EMBED }
        assertEquals(PlayingMode.AUTO_PLAY, embed.currentPlayingMode)
        assertEquals(VolumeState.MUTED, embed.state.value?.volumeState)
        assertEquals("live-1", embed.currentPid)
        advanceUntil { "GET /live/news" in data.requests }

        // The click goes to the embed view's parent, the tile container, rather than to the embed
        // view itself.
        rule.runOnUiThread { (rule.activity.findViewById<View>(R.id.embed).parent as View).performClick() }
        advanceUntil(5) { embed.currentDisplayMode == VideoDisplayMode.FULLSCREEN }
    }

    /** A Ready report while the tile plays shows its spinner; the Playing report that follows hides it again. */
    @Test
    fun playingAfterReadyHidesTheTilesSpinner() {
        UserConfigs.setAutoplaySettings(UserConfigs.ALWAYS)
        openTab<HomeFragment>(rule, R.id.bottom_nav_home)
        advanceUntil { rule.activity.embedLiveVideoViewModel.currentDisplayMode == VideoDisplayMode.EMBED && "GET /live/news" in data.requests }
        // The binding is built from the sign-in view's parent, so the check reads the tile that is
        // on screen rather than a newly inflated one.
        val tile = TileLiveVideoModuleBinding.bind(rule.activity.findViewById<View>(R.id.live_video_sign_in).parent as View)
        rule.runOnUiThread {
            listOf(SSPlaybackStatus.SSPlaybackStatusPlaying, SSPlaybackStatus.SSPlaybackStatusReady, SSPlaybackStatus.SSPlaybackStatusPlaying)
                .forEach { StreamSentryShared.sendEvent(StreamSentryShared.SSPlaybackStatusEvent(it, "")) }
        }
        rule.waitForIdle()
        assertFalse(tile.tileLiveVideoLoading.root.isShown)
    }
}
