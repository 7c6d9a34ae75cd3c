package com.cylara.media

import android.view.View
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.core.content.edit
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.fragments.ShortsFragment
import com.cylara.injection.AppModule
import org.junit.Ignore
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Shorts tab (job 45): the shorts item of the bottom navigation opens the tab, which loads the
 * shorts page from the content API and plays its vertical-video module's clips, first clip first.
 */
@RunWith(RobolectricTestRunner::class)
class ShortsTabTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    private val shortsPage = """{"data":[{"type":"verticalVideo","id":"shorts-1","videos":[
        {"type":"video","id":"v1","headline":"First short","videoUrl":"http://localhost:18080/video/v1.mp4","isVertical":true},
        {"type":"video","id":"v2","headline":"Second short","videoUrl":"http://localhost:18080/video/v2.mp4","isVertical":true}]}]}"""

    @get:Rule val chain: RuleChain = RuleChain.outerRule(
        MediaTestData(
            files = mapOf("api/curation/mobile/news/shorts/index.json" to shortsPage),
            flags = mapOf("shorts-tab" to true, "vertical-video-ads" to false),
            media = listOf("video/v1.mp4", "video/v2.mp4")
        )
    ).around(rule)

    @Ignore("video plays reach comScore streaming measurement, whose native core cannot load in the JVM (UnsatisfiedLinkError buildNative; Robolectric cannot instrument its classes)")
    @Test
    fun shortsTabPlaysThePageClipsFromTheFirst() {
        AppModule.sharedPreferences.edit(commit = true) {
            putBoolean(rule.activity.getString(R.string.pref_key_vertical_video_onboarding), true)
        }
        // the tab's page comes from the API named in the app config, which the main screen loads
        rule.waitUntil(10_000) { AppModule.modelStore.appConfig.apiUrl != null }
        rule.runOnUiThread { rule.activity.findViewById<View>(R.id.bottom_nav_shorts).performClick() }
        rule.waitUntil(10_000) {
            rule.activity.supportFragmentManager.findFragmentById(R.id.main_container) is ShortsFragment
        }
        rule.waitUntil(10_000) {
            rule.onAllNodesWithText("First short", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithText("First short", useUnmergedTree = true).assertExists()
    }
}
