package com.cylara.content

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.fragments.DiscoverFragment
import com.cylara.fragments.FrontFragment
import com.cylara.injection.AppModule
import com.cylara.media.MediaTestData
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Discover tab and popup (jobs 47, 48): the discover popup shows the discover page's
 * cards; a card opens the front of its section.
 */
@RunWith(RobolectricTestRunner::class)
class DiscoverTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    private val discoverPage = """{"data":[{"type":"discover","id":"news/politics","header":"Politics",
        "items":[{"type":"story","id":"p1","headline":"Senate passes the budget","url":"http://localhost:18080/news/p1"}]}]}"""
    private val politicsFront = """{"data":[{"type":"section","id":"news/politics","header":"Politics",
        "items":[{"type":"story","id":"p2","headline":"Governors meet in the capital","url":"http://localhost:18080/news/p2"}]}]}"""

    @get:Rule val chain: RuleChain = RuleChain.outerRule(
        MediaTestData(
            files = mapOf(
                "api/curation/mobile/news/discover/index.json" to discoverPage,
                "api/news/politics/index.json" to politicsFront
            ),
            flags = mapOf("shorts-tab" to false)
        )
    ).around(deviceReady()).around(rule)

    private fun findText(v: View, text: String): TextView? = when {
        v is TextView && v.text?.toString() == text && v.isShown -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun discoverTabShowsCardsAndACardOpensItsFront() {
        rule.waitUntil(10_000) { AppModule.modelStore.appConfig.apiUrl != null }
        rule.runOnUiThread { AppModule.eventBus.post(MainActivity.RouteDiscoverPopup()) }
        rule.waitUntil(10_000) { rule.activity.supportFragmentManager.fragments.any { it is DiscoverFragment } }
        rule.waitUntil(10_000) { findText(rule.activity.window.decorView, "Politics") != null }
        rule.runOnUiThread { (findText(rule.activity.window.decorView, "Politics")!!.parent as View).performClick() }
        rule.waitUntil(10_000) { rule.activity.supportFragmentManager.fragments.any { it is FrontFragment } }
        rule.waitUntil(10_000) {
            rule.onAllNodesWithText("Governors meet in the capital", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
