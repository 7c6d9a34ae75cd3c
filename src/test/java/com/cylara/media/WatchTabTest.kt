package com.cylara.media

import android.view.View
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.fragments.v3.WatchFragment
import com.cylara.injection.AppModule
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Device

/**
 * Watch tab (new watch tab): the watch item of the bottom navigation opens the tab, which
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
        openTab<WatchFragment>(rule, R.id.bottom_nav_watch)
        rule.waitUntil(10_000) {
            rule.onAllNodesWithText("Tonight's top stories", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
    }
}

/** Watch tab, older pager: without the new-tab flag the watch item shows the page's playlists. */
@RunWith(RobolectricTestRunner::class)
class LegacyWatchTabTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    private val watchPage = """{"data":[{"type":"videos","id":"pl-0","header":"No clips"},{"type":"videos","id":"pl-1","header":"Top videos","videos":[
        {"type":"video","id":"w1","headline":"Tonight's top stories","videoUrl":"http://localhost:18080/video/w1.mp4"}]}]}"""

    @get:Rule val chain: RuleChain = RuleChain.outerRule(
        MediaTestData(files = mapOf("api/curation/mobile/news/watch/index.json" to watchPage), flags = mapOf("new-watch-tab" to false))
    ).around(rule)

    private fun View.hasText(text: String): Boolean = when (this) {
        is android.widget.TextView -> this.text.toString() == text
        is android.view.ViewGroup -> (0 until childCount).any { getChildAt(it).hasText(text) }
        else -> false
    }

    @Test
    fun watchTabShowsThePagePlaylists() {
        // the device has a WebView (the older tab checks for one before loading)
        Device.installWebView()
        openTab<com.cylara.fragments.WatchFragment>(rule, R.id.bottom_nav_watch)
        rule.waitUntil(10_000) {
            rule.activity.supportFragmentManager.findFragmentById(R.id.main_container)?.view?.hasText("TOP VIDEOS") == true
        }
    }

    /** A playlist without videos gets no tile, so each tile stays over its own videos. */
    @Test
    fun aPlaylistWithoutVideosGetsNoTile() {
        Device.installWebView()
        openTab<com.cylara.fragments.WatchFragment>(rule, R.id.bottom_nav_watch)
        val view = { rule.activity.supportFragmentManager.findFragmentById(R.id.main_container)?.view }
        rule.waitUntil(10_000) { view()?.hasText("TOP VIDEOS") == true }
        assertFalse(view()!!.hasText("NO CLIPS"))
    }
}
