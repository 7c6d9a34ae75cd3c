package com.cylara.media

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.core.content.edit
import androidx.lifecycle.ViewModelProvider
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.composables.media.VerticalVideoViewModel
import com.cylara.composables.media.VideoPosition
import com.cylara.fragments.VerticalVideoPlaylistFragment
import com.cylara.injection.AppModule
import com.cylara.model.structures.Video
import com.cylara.web.NBCJsInterface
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

/**
 * Vertical short-video player: a vertical playlist routed to the main screen opens the
 * vertical player on its first clip; a clip that ends moves on to the next, the last one repeats.
 * A web page's shorts collection is fetched by its ids and played the same way.
 */
@RunWith(RobolectricTestRunner::class)
class VerticalVideoTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    // Ads off, so the clips play at once.
    private val data = MediaTestData(
        files = mapOf("api/search@q=id:c1,c2&size=2" to """{"items":[
            {"type":"video","id":"c1","headline":"First clip","videoUrl":"http://localhost:18080/video/c1.mp4","isVertical":true},
            {"type":"video","id":"c2","headline":"Second clip","videoUrl":"http://localhost:18080/video/c2.mp4","isVertical":true}]}"""),
        flags = mapOf("vertical-video-ads" to false), media = listOf("video/c1.mp4", "video/c2.mp4")
    )
    @get:Rule val chain: RuleChain = RuleChain.outerRule(data).around(rule)

    private fun clip(id: String, title: String) =
        Video(id = id, headline = title, videoUrl = "http://localhost:18080/video/$id.mp4", isVertical = true)

    /** Opens the two clips' vertical playlist on the clip at [startIndex], its onboarding already seen. */
    private fun openClips(startIndex: Int) {
        AppModule.sharedPreferences.edit(commit = true) {
            putBoolean(rule.activity.getString(R.string.pref_key_vertical_video_onboarding), true)
        }
        rule.runOnUiThread {
            AppModule.eventBus.post(
                MainActivity.RouteVerticalVideoPlaylistEvent(listOf(clip("c1", "First clip"), clip("c2", "Second clip")), startIndex)
            )
        }
    }

    @Before fun comscore() = ComscoreNatives.answerMissing()

    @Test
    fun verticalPlaylistOpensOnTheFirstClipAndAnEndedClipMovesOn() {
        openClips(0)
        rule.waitUntil(10_000) {
            rule.activity.supportFragmentManager.findFragmentById(R.id.main_container) is VerticalVideoPlaylistFragment
        }
        // the first page's player fetches its clip; that clip may already have played out and moved the pager on
        // (MediaTestData.silentWav), so the first clip is told by what was fetched first, not by its title
        rule.waitUntil(10_000) { data.requests.any { it.startsWith("GET /video/") } }
        assertEquals("GET /video/c1.mp4", data.requests.first { it.startsWith("GET /video/") })

        val playlist = ViewModelProvider(rule.activity)[VerticalVideoViewModel::class.java]
        assertEquals(listOf("c1", "c2"), playlist.viewState.value.playlist.map { it.id })
        rule.runOnUiThread { assertFalse(playlist.onVideoEnded(VideoPosition.BEGINNING)) }
        rule.waitForIdle()
        rule.onNodeWithText("Second clip", useUnmergedTree = true).assertExists()
        assertTrue(playlist.onVideoEnded(VideoPosition.END))
    }

    /**
     * A vertical swipe on the last clip goes to the clip before it. The first clip's page is told by its clip's fetch,
     * not by its title: that clip can play out and move the pager back on within one idle (MediaTestData.silentWav).
     */
    @Test
    fun swipeOnTheLastClipGoesToTheClipBefore() {
        openClips(1)
        rule.waitUntil(10_000) {
            rule.onAllNodesWithText("Second clip", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
        assertFalse("GET /video/c1.mp4" in data.requests)
        rule.onNodeWithText("Second clip", useUnmergedTree = true).performTouchInput { swipeUp(centerY, centerY - 200f) }
        rule.waitUntil(10_000) { "GET /video/c1.mp4" in data.requests }
    }

    @Test
    fun shortsCollectionFromAWebPagePlaysItsClips() {
        AppModule.sharedPreferences.edit(commit = true) {
            putBoolean(rule.activity.getString(R.string.pref_key_vertical_video_onboarding), true)
        }
        rule.waitUntil(10_000) { AppModule.modelStore.appConfig.apiUrl != null }
        rule.runOnUiThread { NBCJsInterface().viewShort("""{"videoId":"c2","packageVideoIds":["c1","c2"]}""") }
        rule.waitUntil(10_000) {
            rule.activity.supportFragmentManager.findFragmentById(R.id.main_container) is VerticalVideoPlaylistFragment
        }
        val playlist = ViewModelProvider(rule.activity)[VerticalVideoViewModel::class.java]
        assertEquals(listOf("c1", "c2"), playlist.viewState.value.playlist.map { it.id })
    }
}
