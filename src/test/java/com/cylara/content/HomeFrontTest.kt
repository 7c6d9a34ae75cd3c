/*
 * Drives the real main activity under Robolectric against served JSON files to check the native
 * home feed and the section fronts it leads to. The rule chain first installs the served files and
 * flags, then readies the device, then clears the stored closed-marquee key, and only then
 * launches the activity, so every test starts with the marquee visible. Each test begins with
 * openHome, which waits for the app config, taps the home tab and waits for the marquee text. It
 * then scrolls, taps or posts an event and polls until the expected screen or view appears.
 */
package com.cylara.content

import android.view.View
import android.webkit.WebView
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.edit
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.fragments.BaseFrontFragment
import com.cylara.fragments.FrontFragment
import com.cylara.fragments.HomeFragment
import com.cylara.fragments.NBCWebFragment
import com.cylara.injection.AppModule
import com.cylara.media.MediaTestData
import com.cylara.media.advanceUntil
import com.google.android.gms.ads.admanager.AdManagerAdView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Home and section fronts: the native home feed from the cover page of
 * data/main (with a video carousel and a display ad at its end), the marquee on top that opens its story or can be
 * closed, and a section's "more" button or load-more event that opens the section's front. The screen is tall enough
 * for the feed's first modules (marquee, square hero, section) at their sizes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h1600dp")
class HomeFrontTest {
    /**
     * Kept as a plain field, not a rule, so that it can be the innermost link of the chain below;
     * the activity therefore launches only after the data and preferences are in place.
     */
    private val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The cover page from data/main with two modules spliced onto the end of its data array. The
     * first closing bracket and comma at a two-space indent is replaced by a one-tile videos
     * carousel and a display ad, and the array is then closed again. If that text is not found,
     * the cover is served unchanged and the carousel and ad tests time out.
     */
    private val cover = File("data/main/api/curation/mobile/news/cover/index.json").readText()
        .replaceFirst("\n  ],", """,{"type":"videos","id":"videos-1","header":"Latest videos","videos":[{"type":"video","id":"cv1",
            "headline":"Harbour lights at dusk","url":"http://localhost:18080/video/cv1"}]},{"type":"displayAd","id":"ad-1"}],""")
    /**
     * The shared config with keys inserted right after its first opening brace: localhost may stay
     * in the app, and the ads block gives network 123, the tag homepage for the cover page and a
     * leaderboard size on phones, which the display-ad test expects back as /123/news/homepage and
     * LEADERBOARD.
     */
    private val config = File("data/main/samplemedia/15.0.1/config.json").readText().replaceFirst("{",
        """{"stayInAppAllowList":["localhost"],"ads":{"networkId":"123","tag":[{"page":"cover","tag":"homepage"}],"adSizes":{"phone":{"type":"LEADERBOARD"}}},""")

    /**
     * The web home is switched off by flag so that HomeFragment shows the native feed. The search
     * key answers the lookup of the storm story by its URL, which the marquee tap leads to, and
     * the world file feeds the section front.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(
        MediaTestData(
            files = mapOf(
                "api/curation/mobile/news/cover/index.json" to cover,
                "samplemedia/15.0.1/config.json" to config,
                "api/news/world/index.json" to """{"data":[{"type":"section","id":"news/world","header":"World news",
                    "items":[{"type":"story","id":"w1","headline":"Ceasefire holds for a second day","url":"http://localhost:18080/news/w1"}]}]}""",
                "api/search@q=url:%22http:__localhost:18080_news_storm%22" to
                    """{"items":[{"type":"story","id":"m1","headline":"Storm warning","url":"http://localhost:18080/news/storm"}]}"""
            ),
            flags = mapOf("enable-home-web-fragment" to false)
        )
    ).around(deviceReady()).around(object : ExternalResource() {
        // Committed synchronously so the removal is written before the activity that follows in
        // the chain reads it.
        override fun before() = AppModule.sharedPreferences.edit(commit = true) { remove("TEXT_MARQUEE_ID_PREF") } // no marquee closed yet
    }).around(rule)

    /**
     * Searches the unmerged Compose tree so that text inside merged nodes, such as a clickable
     * card, is still found; it is true once any node matches.
     */
    private fun shows(text: String) =
        rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Headline of the marquee in the served cover; openHome waits for it and the marquee tests
     * find their views through it.
     */
    private val marquee = "Storm warning for the coast tonight"

    /**
     * Waits in turn for the API URL of the app config, for the home fragment in the main container
     * after the tab tap, and for the marquee text in the view tree; each wait fails the test after
     * ten seconds.
     */
    private fun openHome() {
        rule.waitUntil(10_000) { AppModule.modelStore.appConfig.apiUrl != null }
        rule.runOnUiThread { rule.activity.findViewById<View>(R.id.bottom_nav_home).performClick() }
        rule.waitUntil(10_000) { rule.activity.supportFragmentManager.findFragmentById(R.id.main_container) is HomeFragment }
        rule.waitUntil(10_000) { findText(rule.activity.window.decorView, marquee) != null }
    }

    /**
     * Depth-first walk that collects every AdManagerAdView under v in child order; a view that is
     * neither an ad view nor a group adds nothing.
     */
    private fun ads(v: View): List<AdManagerAdView> = when (v) {
        is AdManagerAdView -> listOf(v)
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { ads(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun homeTabShowsTheCoverModules() {
        openHome()
        // Both headlines come from the served cover file; waiting for each one separately lets
        // them appear in either order.
        rule.waitUntil(10_000) { shows("City council approves new transit plan") }
        rule.waitUntil(10_000) { shows("Talks resume after weekend pause") }
    }

    @Test
    fun videoCarouselTilesShowTheirTitles() {
        openHome()
        val feed = rule.activity.findViewById<RecyclerView>(R.id.recyclerview)
        // Scrolls the feed by 100 pixels on each poll until the carousel tile's title is attached,
        // shown and has a width, since the carousel is spliced in after the cover's own modules.
        rule.waitUntil(10_000) {
            rule.runOnUiThread { feed.scrollBy(0, 100) }
            findText(rule.activity.window.decorView, "Harbour lights at dusk")?.let { it.isShown && it.width > 0 } == true
        }
    }

    @Test
    fun displayAdInTheFeedAsksForTheConfiguredAdUnit() {
        openHome()
        rule.waitUntil(10_000) { // the feed may be refreshed as it shows, so its end is scrolled to again until the ad is there
            rule.runOnUiThread { (rule.activity.supportFragmentManager.findFragmentById(R.id.main_container) as HomeFragment).recyclerview!!.run { scrollToPosition(adapter!!.itemCount - 1) } }
            ads(rule.activity.window.decorView).isNotEmpty()
        }
        // single() also fails the test if more than one ad view has been put in the tree.
        val ad = ads(rule.activity.window.decorView).single()
        // The expected unit is built from the served config: network 123 and the cover page's tag
        // homepage, with news between them.
        assertEquals("/123/news/homepage", ad.adUnitId)
        assertEquals(com.google.android.gms.ads.AdSize.LEADERBOARD, ad.adSize)
    }

    @Test
    fun tappingTheMarqueeOpensItsStory() {
        openHome()
        // Climbs from the text view to the first ancestor that has a click listener, since the
        // label itself may not be the view that handles the tap.
        rule.runOnUiThread {
            var v: View = findText(rule.activity.window.decorView, marquee)!!
            while (!v.hasOnClickListeners()) v = v.parent as View
            v.performClick()
        }
        // Passes once the main container holds the web fragment whose WebView last loaded a URL
        // that starts with the storm story's address from the served search result.
        advanceUntil {
            (rule.activity.supportFragmentManager.findFragmentById(R.id.main_container) as? NBCWebFragment)?.view
                ?.findViewById<WebView>(R.id.webview)?.let { shadowOf(it).lastLoadedUrl }?.startsWith("http://localhost:18080/news/storm") == true
        }
    }

    @Test
    fun closingTheMarqueeHidesItAndRemembersIt() {
        openHome()
        rule.runOnUiThread {
            val text = findText(rule.activity.window.decorView, marquee)!!
            var root = text.parent as View
            // Climbs until an ancestor contains a view with the close id, so that the close
            // clicked is the one that belongs to this marquee.
            while (root.findViewById<View>(R.id.close) == null) root = root.parent as View
            root.findViewById<View>(R.id.close).performClick()
        }
        rule.waitUntil(5_000) { findText(rule.activity.window.decorView, marquee) == null }
        // Only the stored values are searched, so the test does not depend on which preference key
        // holds the closed marquee's id.
        assert(AppModule.sharedPreferences.all.values.contains("marquee-1"))
    }

    @Test
    fun moreButtonOpensTheSectionFront() {
        openHome()
        // The More button is matched by a content description that contains More World followed by
        // a comma, in the unmerged tree. The first wait makes sure the node exists before onNode,
        // which needs exactly one match.
        rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription("More World,", substring = true), true).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasContentDescription("More World,", substring = true), useUnmergedTree = true).performClick()
        // Any FrontFragment in the manager counts; the served world file must then supply the
        // story's headline.
        advanceUntil { rule.activity.supportFragmentManager.fragments.any { it is FrontFragment } }
        rule.waitUntil(10_000) { shows("Ceasefire holds for a second day") }
    }

    @Test
    fun aSectionsLoadMoreEventOpensItsSectionsFront() {
        openHome()
        // Posting the event skips the button; the section id must match the served api/news/world
        // file for the front to have content.
        rule.runOnUiThread { AppModule.eventBus.post(BaseFrontFragment.SectionsLoadMore("news/world")) }
        advanceUntil { rule.activity.supportFragmentManager.fragments.any { it is FrontFragment } }
        rule.waitUntil(10_000) { shows("Ceasefire holds for a second day") }
    }
}
