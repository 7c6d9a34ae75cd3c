package com.cylara.audio

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.core.content.edit
import com.cylara.activities.MainActivity
import com.cylara.audio.AudioTestData.Companion.HOST
import com.cylara.audio.AudioTestData.Companion.openListenTab
import com.cylara.audio.AudioTestData.Companion.until
import com.cylara.injection.AppModule
import com.cylara.podcasts.PodcastViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Featured podcast: with the featured-podcast flag on, the main screen's podcast view model
 * polls the configured URL and offers the podcast to the docked player, its episode filled in from
 * the podcast (name, artwork), and the docked player shows it while nothing else plays.
 */
@RunWith(RobolectricTestRunner::class)
class FeaturedPodcastTest {
    private val data = AudioTestData.listen(
        "", // data/main's config names the featured podcast, polled every day and hour
        mapOf("podcast/featured.json" to """{"podcast":{"title":"Daily Brief","tease":"$HOST/art.png",
            "episode":{"title":"Episode 1","tease":" ","sourceURL":"$HOST/audio/e1.mp3","durationInSeconds":90}}}""",
            // the answer's ETag as many servers write it, base64 with "=" padding (it follows the stand-in's own)
            "podcast/featured.json.headers" to "ETag: \"ZGFpbHk=\""),
        mapOf("featured-podcast" to true)
    )
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(data).around(rule)

    private fun debugMode(on: Boolean) = rule.activity.getSharedPreferences("AppConfig", Context.MODE_PRIVATE)
        .edit(commit = true) { putBoolean("debug_featured_podcast_enabled", on) }

    /** Restarts the polling once the app config (its featured-podcast schedule) has been fetched. */
    private fun restartUpdates(): PodcastViewModel {
        until("config") { AppModule.modelStore.appConfig.featuredPodcast.url != null }
        val vm = rule.activity.getPodcastViewModel()!!
        rule.runOnUiThread { vm.stopUpdates(); vm.startUpdates() }
        return vm
    }

    @Test
    fun featuredPodcastIsFetchedAndFilledIn() {
        debugMode(true)
        val vm = restartUpdates()
        until("featured podcast") { vm.featuredPodcast.value != null }

        val podcast = vm.featuredPodcast.value!!
        assertEquals("Daily Brief", podcast.title)
        assertEquals("Daily Brief", podcast.episode?.podcastName)
        // a blank episode tease falls back to the podcast's artwork
        assertEquals("$HOST/art.png", podcast.episode?.episodeThumbnail)
        assertEquals("$HOST/art.png", podcast.episode?.tease)
    }

    /**
     * With the listen page loaded and nothing playing, the docked player offers the featured episode:
     * out of debug mode, as the server's answer carries an ETag.
     */
    @Test
    fun dockedPlayerOffersTheFeaturedEpisode() {
        openListenTab(rule)
        // AppModule's model store outlives a test: the page may have started the polling with an earlier test's config
        restartUpdates()
        until("docked player") { rule.onAllNodesWithText("EPISODE 1").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Daily Brief").assertExists()
        val active = rule.activity.listenTabViewModel.uiState.value!!.activeStream!!
        assertEquals("$HOST/audio/e1.mp3", active.streamUrl)
        assertEquals(true, active.isPodcast)
    }

    /** A featured podcast that the user closed stays closed when the next poll answers with the same ETag. */
    @Test
    fun closedFeaturedPodcastStaysClosed() {
        val vm = restartUpdates()
        until("featured podcast") { vm.featuredPodcast.value != null }
        rule.runOnUiThread { vm.recordFeaturedPodcastClosed() }
        val seen = mutableListOf<Any?>()
        rule.runOnUiThread { vm.featuredPodcast.observeForever { seen += it } }
        restartUpdates() // posts null, then the poll's answer
        until("the poll's answer") { seen.size >= 3 }
        assertEquals(null, seen.last())
    }
}
