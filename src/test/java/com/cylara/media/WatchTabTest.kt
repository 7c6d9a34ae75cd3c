package com.cylara.media

import android.view.View
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.fragments.v3.WatchFragment
import com.cylara.injection.AppModule
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Watch tab (job 44, new watch tab): the watch item of the bottom navigation opens the tab, which
 * loads the watch page from the content API and shows its modules (here a hero).
 */
@RunWith(RobolectricTestRunner::class)
class WatchTabTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    private val watchPage = """{"data":[{"type":"hero","id":"watch-hero","subType":"ABOVE_2X1",
        "item":{"type":"video","id":"w1","headline":"Tonight's top stories","url":"http://localhost:18080/video/w1"}}]}"""

    @get:Rule val chain: RuleChain = RuleChain.outerRule(
        MediaTestData(
            files = mapOf("api/curation/mobile/news/watch-v2/index.json" to watchPage),
            flags = mapOf("new-watch-tab" to true)
        )
    ).around(rule)

    @Test
    fun watchTabShowsTheWatchPageModules() {
        rule.waitUntil(10_000) { AppModule.modelStore.appConfig.apiUrl != null }
        rule.runOnUiThread { rule.activity.findViewById<View>(R.id.bottom_nav_watch).performClick() }
        rule.waitUntil(10_000) {
            rule.activity.supportFragmentManager.findFragmentById(R.id.main_container) is WatchFragment
        }
        rule.waitUntil(10_000) {
            rule.onAllNodesWithText("Tonight's top stories", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
