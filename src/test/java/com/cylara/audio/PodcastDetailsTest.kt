package com.cylara.audio

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertContentDescriptionEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.cylara.activities.MainActivity
import com.cylara.audio.AudioTestData.Companion.HOST
import com.cylara.audio.AudioTestData.Companion.hasNode
import com.cylara.audio.AudioTestData.Companion.openListenTab
import com.cylara.audio.AudioTestData.Companion.until
import com.cylara.composables.audiostreams.ui.models.Podcast
import com.cylara.composables.audiostreams.ui.models.PodcastEpisode
import com.cylara.injection.AppModule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Podcast show details: a podcast tapped in a podcast module opens its show screen, which
 * fetches the show by its s3Key from the configured podcasts URL and lists the show and its episodes.
 */
@RunWith(RobolectricTestRunner::class)
class PodcastDetailsTest {
    private val data = AudioTestData.listen(""""podcastsUrl":"$HOST/podcasts",""", mapOf("podcasts/daily-brief" to
        """{"title":"Daily Brief","description":"News every morning","s3Key":"daily-brief","type":"Serial",
            "episodes":[{"title":"Episode 1","durationInSeconds":90,"sourceURL":"$HOST/audio/e1.mp3","pubDate":"2026-12-01T06:00:00Z",
                "episodeDetails":"Notes on <a href=\"$HOST/notes\">our site</a>"},
            {"title":"Episode 2","durationInSeconds":60}]}"""))
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(data).around(rule)

    private fun openShow() {
        until("config") { AppModule.modelStore.appConfig.podcastsUrl != null }
        // what the podcast module's tile posts on a tap
        AppModule.eventBus.post(MainActivity.RouteToPodcastDetail(Podcast(title = "Daily", s3Key = "daily-brief")))
        until("show details") { hasNode(rule, "Daily Brief") }
    }

    @Test
    fun aTappedPodcastOpensItsShowWithItsEpisodes() {
        openShow()

        rule.onNodeWithTag("podcast-details-header-title").assertContentDescriptionEquals("Daily Brief")
        val list = rule.onNodeWithTag("podcast-details-list")
        list.performScrollToNode(hasContentDescription("Episode 1"))
        list.performScrollToNode(hasContentDescription("Episode 2"))
        list.performScrollToNode(hasText("Serial"))
        list.performScrollToNode(hasTestTag("podcast-metadata-episodes"))
        rule.onNodeWithTag("podcast-metadata-episodes").assert(hasText("2"))
    }

    /** An episode's play button (its duration eyebrow) plays it in the docked player. */
    @Test
    fun anEpisodesPlayButtonPlaysItInTheDockedPlayer() {
        openListenTab(rule) // an episode plays once the listen page is loaded
        val listen = rule.activity.listenTabViewModel
        openShow()
        // what the episode tile's eyebrow posts on a tap (the tile clears its children's semantics)
        val episode = PodcastEpisode(title = "Episode 1", durationInSeconds = 90, sourceURL = "$HOST/audio/e1.mp3")
        AppModule.eventBus.post(MainActivity.RoutePodcastAudioEvent(Podcast(title = "Daily Brief"), episode, true))
        until("episode stream") { listen.uiState.value?.activeStream?.streamUrl == "$HOST/audio/e1.mp3" }
        val shown = rule.activity.audioViewModel.metadata!!
        assertEquals("Episode 1" to "Daily Brief", shown.showName to shown.channelName)
        assertEquals(true, shown.isPodcast)
    }

    /** An episode tapped in the show opens its own screen (title, notes), whose Listen eyebrow plays it. */
    @Test
    fun aTappedEpisodeOpensItsDetailsWhichPlayIt() {
        openListenTab(rule) // an episode plays once the listen page is loaded
        val listen = rule.activity.listenTabViewModel
        openShow()
        rule.onNodeWithTag("podcast-details-list").performScrollToNode(hasContentDescription("Episode 1"))
        rule.onNodeWithContentDescription("Episode 1").performClick()
        until("episode details") { rule.onAllNodesWithText("Notes on our site").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Episode 1").assertExists()
        rule.onNodeWithContentDescription("Listen").performScrollTo().performClick()
        until("episode stream") { listen.uiState.value?.activeStream?.streamUrl == "$HOST/audio/e1.mp3" }
    }
}
