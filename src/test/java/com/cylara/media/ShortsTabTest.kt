package com.cylara.media

import android.os.Looper
import android.view.View
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.content.edit
import androidx.lifecycle.ViewModelProvider
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.composables.media.VerticalVideoViewModel
import com.cylara.fragments.ShortsFragment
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
 * Shorts tab: the shorts item of the bottom navigation opens the tab, which loads the
 * shorts page from the content API and plays its vertical-video module's clips, first clip first.
 */
@RunWith(RobolectricTestRunner::class)
class ShortsTabTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    private val shortsPage = """{"data":[{"type":"verticalVideo","id":"shorts-1","videos":[
        {"type":"video","id":"v1","headline":"First short","videoUrl":"http://localhost:18080/video/v1.mp4","isVertical":true},
        {"type":"video","id":"v2","headline":"Second short","videoUrl":"http://localhost:18080/video/v2.mp4","isVertical":true}]}]}"""

    private val data = MediaTestData(
        files = mapOf("api/curation/mobile/news/shorts/index.json" to shortsPage),
        flags = mapOf("shorts-tab" to true, "vertical-video-ads" to false),
        media = listOf("video/v1.mp4", "video/v2.mp4")
    )
    @get:Rule val chain: RuleChain = RuleChain.outerRule(data).around(rule)

    @Before fun comscore() = ComscoreNatives.answerMissing()

    @Test
    fun shortsTabPlaysThePageClipsFromTheFirst() {
        AppModule.sharedPreferences.edit(commit = true) {
            putBoolean(rule.activity.getString(R.string.pref_key_vertical_video_onboarding), true)
        }
        // the tab's page comes from the API named in the app config, which the main screen loads
        openTab<ShortsFragment>(rule, R.id.bottom_nav_shorts)
        // the first clip is told by what was fetched first, not by its title: it can play out and move the pager on
        // within one idle (MediaTestData.silentWav)
        rule.waitUntil(10_000) { rule.waitForIdle(); data.requests.any { it.startsWith("GET /video/") } }
        assertEquals("GET /video/v1.mp4", data.requests.first { it.startsWith("GET /video/") })
        // the tab hands the page's clips to the vertical player, first clip selected, and it plays without error
        val state = ViewModelProvider(rule.activity)[VerticalVideoViewModel::class.java].viewState
        assertEquals(listOf("v1", "v2"), state.value.playlist.map { it.id })
        assertEquals(0, state.value.selectedVideo)
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        assertEquals("", state.value.errorVideoId)
    }
}
