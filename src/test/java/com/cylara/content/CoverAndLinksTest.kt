/*
 * Launches MainActivity for each test through ActivityScenario, optionally with a view intent. It
 * then waits on the fragment in the main container and on what that fragment's WebView or
 * composables show. The rule chain serves the patched config and canned responses, marks the
 * device ready, then supplies an empty compose rule used only for waiting and node queries.
 * Helpers read the activity through onActivity and report the last URL a fragment's WebView
 * loaded.
 */
package com.cylara.content

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.fragment.app.Fragment
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.fragments.CoverWebFragment
import com.cylara.fragments.DiscoverFragment
import com.cylara.fragments.FrontFragment
import com.cylara.fragments.NBCWebFragment
import com.cylara.media.MediaTestData
import com.cylara.views.NBCBottomNavigationView
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * With the web-home and shorts-tab flags on: home is the web cover of the config's
 * address, and a link tapped in it opens its story; a section link opens its front; a discover link
 * opens the discover popup without the bottom navigation.
 */
@RunWith(RobolectricTestRunner::class)
class CoverAndLinksTest {
    /**
     * Empty because each test launches its own activity; the rule only supplies waitUntil and node
     * queries.
     */
    private val compose = createEmptyComposeRule()

    /**
     * Reads the stored config and inserts the cover address, the stay-in-app host list and the
     * in-app query parameter right after its first opening brace. They become the first fields of
     * the top-level object.
     */
    private val config = File("data/main/samplemedia/15.0.1/config.json").readText().replaceFirst("{",
        """{"webviewCoverUrl":"http://localhost:18080/cover","stayInAppAllowList":["localhost"],"stayInAppUriParameters":{"inapp":"1"},""")

    @get:Rule val chain: RuleChain = RuleChain.outerRule(
        MediaTestData(
            files = mapOf(
                "samplemedia/15.0.1/config.json" to config,
                "api/search@q=url:%22http:__localhost:18080_news_transit%22" to
                    """{"items":[{"type":"story","id":"s1","headline":"City council approves new transit plan","url":"http://localhost:18080/news/transit"}]}""",
                "api/news/world/index.json" to """{"data":[{"type":"section","id":"news/world","header":"World news",
                    "items":[{"type":"story","id":"w1","headline":"Ceasefire holds for a second day","url":"http://localhost:18080/news/w1"}]}]}""",
                "api/curation/mobile/news/discover/index.json" to """{"data":[{"type":"discover","id":"news/politics","header":"Politics",
                    "items":[{"type":"story","id":"p1","headline":"Senate passes the budget","url":"http://localhost:18080/news/p1"}]}]}"""
            ),
            flags = mapOf("enable-home-web-fragment" to true, "shorts-tab" to true)
        )
    ).around(deviceReady()).around(compose)

    /**
     * With a link, the intent becomes ACTION_VIEW on that URI, the way a deep link enters the
     * activity. Without one, it is a plain launch.
     */
    private fun launch(link: String? = null): ActivityScenario<MainActivity> = ActivityScenario.launch(
        Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).apply {
            if (link != null) { action = Intent.ACTION_VIEW; data = Uri.parse(link) }
        })

    /**
     * onActivity runs the block before returning, so v holds f's result. The unchecked cast lets T
     * be nullable, as screen() needs.
     */
    private fun <T> ActivityScenario<MainActivity>.get(f: (MainActivity) -> T): T {
        var v: T? = null
        onActivity { v = f(it) }
        @Suppress("UNCHECKED_CAST") return v as T
    }

    private fun ActivityScenario<MainActivity>.screen(): Fragment? = get { it.supportFragmentManager.findFragmentById(R.id.main_container) }

    /**
     * Null when the fragment has no view or no webview; otherwise, the shadow's record of the last
     * URL loaded.
     */
    private fun Fragment.loadedUrl(): String? = view?.findViewById<WebView>(R.id.webview)?.let { shadowOf(it).lastLoadedUrl }

    /**
     * The cover must load the configured address with the stay-in-app parameter added as a query
     * before its WebView client is asked about a story link.
     */
    @Test
    fun webCoverLoadsTheConfiguredPageAndALinkInItOpensTheStory() = launch().use { scenario ->
        compose.waitUntil(10_000) { (scenario.screen() as? CoverWebFragment)?.loadedUrl() == "http://localhost:18080/cover?inapp=1" }
        scenario.onActivity {
            val web = scenario.screen()!!.requireView().findViewById<WebView>(R.id.webview)
            // A true answer from shouldOverrideUrlLoading means the app handles the link itself
            // instead of the WebView loading it. The request stands for a main-frame tap made with
            // a gesture.
            assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
                override fun getUrl() = Uri.parse("http://localhost:18080/news/transit")
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = true
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }))
        }
        compose.waitUntil(10_000) {
            val story = scenario.screen()
            // Excluding CoverWebFragment keeps the cover itself from satisfying the wait.
            // startsWith lets the story page carry an added query.
            story is NBCWebFragment && story !is CoverWebFragment && story.loadedUrl()?.startsWith("http://localhost:18080/news/transit") == true
        }
    }

    /**
     * The section deep link must open a FrontFragment, which then shows the story from the served
     * news/world front.
     */
    @Test
    fun sectionLinkOpensItsFront() = launch("cylara://section/news/world").use { scenario ->
        compose.waitUntil(10_000) { scenario.screen() is FrontFragment }
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("Ceasefire holds for a second day", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun discoverLinkOpensThePopupWithoutTheNavigation() = launch("cylara://tab/discover").use { scenario ->
        compose.waitUntil(10_000) { scenario.screen() is DiscoverFragment }
        compose.waitUntil(10_000) { scenario.get { findText(it.window.decorView, "Politics") } != null }
        // shown is read on the activity thread; the discover popup must leave the bottom
        // navigation hidden.
        assertFalse(scenario.get { it.findViewById<NBCBottomNavigationView>(R.id.navigation).shown })
    }
}
