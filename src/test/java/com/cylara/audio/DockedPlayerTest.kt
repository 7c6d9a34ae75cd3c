package com.cylara.audio

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.cylara.activities.MainActivity
import com.cylara.audio.AudioTestData.Companion.openListenTab
import com.cylara.audio.AudioTestData.Companion.until
import com.cylara.composables.DockedAudioPlayerState
import com.cylara.composables.audiostreams.ui.models.Podcast
import com.cylara.composables.audiostreams.ui.models.PodcastEpisode
import com.cylara.injection.AppModule
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.ComscoreNatives

/**
 * Docked mini player: a stream chosen on the listen tab shows in the docked player
 * (program and station) and plays; its close button closes the player and stops the stream.
 */
@RunWith(RobolectricTestRunner::class)
class DockedPlayerTest {
    private val data = AudioTestData.listen(files = mapOf("tunein/s1/media" to
        """{"Items":[{"Actions":{"Play":{"PlayUrl":"${AudioTestData.HOST}/audio/s1.wav"}}}]}"""))
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(data).around(rule)

    @Before fun comscore() = ComscoreNatives.answerMissing()

    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun dockedPlayerShowsTheStreamAndCloses() {
        openListenTab(rule)
        rule.onNodeWithContentDescription("Station One", substring = true).performClick()
        until("docked player") { shows("MORNING SHOW") }
        rule.onNodeWithText("Station One").assertExists()
        val audio = rule.activity.audioViewModel
        // the live-audio service plays it (its player runs as the device clock runs), and the docked player follows the session's state
        // (it loads on threads of its own: the wait is in real time too, as on a busy machine that takes longer)
        val end = System.currentTimeMillis() + 15_000
        while (audio.playerState.value != DockedAudioPlayerState.PLAYING && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100)
        }
        assertEquals(DockedAudioPlayerState.PLAYING, audio.playerState.value)

        rule.onNodeWithContentDescription("Close audio player").performClick()
        until("closed") { audio.playerState.value == DockedAudioPlayerState.CLOSED && !shows("MORNING SHOW") }
        assertEquals(null, audio.guideId)
        until("stopped") { rule.activity.listenTabViewModel.uiState.value?.activeStream == null }
    }

    /** A podcast episode in the docked player: its rewind control is announced as rewind. */
    @Test
    fun aPodcastsRewindControlIsAnnouncedAsRewind() {
        openListenTab(rule)
        val episode = PodcastEpisode(title = "Episode 1", durationInSeconds = 90, sourceURL = "${AudioTestData.HOST}/audio/s1.wav")
        AppModule.eventBus.post(MainActivity.RoutePodcastAudioEvent(Podcast(title = "Daily Brief"), episode, true))
        until("docked player") { shows("EPISODE 1") }
        rule.onNodeWithContentDescription("Rewind 30 seconds").assertExists()
    }
}
