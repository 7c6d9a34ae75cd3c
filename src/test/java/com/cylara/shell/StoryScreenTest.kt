package com.cylara.shell

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.test.core.app.ActivityScenario
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.activities.SlideShowActivity
import com.cylara.fragments.NBCWebFragment
import com.cylara.fragments.v2.SavedArticlesFragment
import com.cylara.fragments.v2.ViewSavedArticles
import com.cylara.injection.AppModule
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Stories and what they lead to (jobs 18-22, 12): a story link opens the story screen, whose share
 * button offers the story; an external story goes to the browser; a slideshow link opens the
 * slideshow; a widget row opens its item; links inside the story's page (job 11); the saved-articles screen.
 */
@RunWith(RobolectricTestRunner::class)
class StoryScreenTest {
    private val compose = createEmptyComposeRule()

    private val story = """{"type":"story","id":"s1","headline":"Bridge reopens after repairs","label":"Local",
        "url":"http://localhost:18080/news/s1"}"""
    private val external = """{"type":"story","id":"s2","headline":"Elsewhere","external":true,"url":"http://localhost:18080/other/s2"}"""
    private val slideshow = """{"type":"slideshow","id":"g1","headline":"Harbour lights","url":"http://localhost:18080/photos/g1",
        "images":[{"id":"p1","url":"http://localhost:18080/img/p1.jpg","caption":"Dusk"},{"id":"p2","url":"http://localhost:18080/img/p2.jpg","caption":"Night"}]}"""

    @get:Rule val chain: RuleChain = shellData(
        files = mapOf(search("s1", story), search("s2", external), search("g1", slideshow)),
        flags = mapOf("enable-home-web-fragment" to false)
    ).around(compose)

    private fun <T> ActivityScenario<MainActivity>.get(f: (MainActivity) -> T): T {
        var v: T? = null
        onActivity { v = f(it) }
        @Suppress("UNCHECKED_CAST") return v as T
    }

    private fun ActivityScenario<MainActivity>.storyScreen() =
        get { it.supportFragmentManager.findFragmentById(R.id.main_container) as? NBCWebFragment }

    @Test
    fun storyLinkOpensTheStoryAndShareOffersIt() {
        ActivityScenario.launch<MainActivity>(linkIntent("cylara://item/s1")).use { scenario ->
            compose.waitUntil(10_000) { scenario.storyScreen()?.view != null }
            scenario.onActivity { activity ->
                val view = scenario.storyScreen()!!.requireView()
                assertTrue(view.findViewById<WebView>(R.id.webview).loadedUrl()!!.startsWith("http://localhost:18080/news/s1"))
                assertEquals("Local", view.findViewById<TextView>(R.id.title).text.toString())
                view.findViewById<android.view.View>(R.id.share).performClick()
                val chooser = shadowOf(activity).nextStartedActivity
                assertEquals(Intent.ACTION_CHOOSER, chooser.action)
                @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                assertEquals("http://localhost:18080/news/s1", send.getStringExtra(Intent.EXTRA_TEXT))
                assertEquals("Bridge reopens after repairs", send.getStringExtra(Intent.EXTRA_SUBJECT))
            }
        }
    }

    /** Links tapped inside a story's page (job 11): a deep link opens its tab, another site the browser. */
    @Test
    fun linksInTheStoryPageRouteOutOfTheWebView() {
        ActivityScenario.launch<MainActivity>(linkIntent("cylara://item/s1")).use { scenario ->
            compose.waitUntil(10_000) { scenario.storyScreen()?.view != null }
            fun tap(link: String) = scenario.get {
                val web = scenario.storyScreen()!!.requireView().findViewById<WebView>(R.id.webview)
                shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : android.webkit.WebResourceRequest {
                    override fun getUrl() = android.net.Uri.parse(link)
                    override fun isForMainFrame() = true
                    override fun isRedirect() = false
                    override fun hasGesture() = true
                    override fun getMethod() = "GET"
                    override fun getRequestHeaders() = emptyMap<String, String>()
                })
            }
            assertTrue(tap("https://elsewhere.example/page"))
            assertEquals("elsewhere.example", scenario.get { shadowOf(it).nextStartedActivity }.data!!.host)
            assertTrue(tap("cylara://tab/live"))
            compose.waitUntil(10_000) { scenario.get { it.supportFragmentManager.findFragmentById(R.id.main_container) is com.cylara.fragments.ListenFragment } }
        }
    }

    @Test
    fun externalStoryOpensInTheBrowser() {
        ActivityScenario.launch<MainActivity>(linkIntent("cylara://item/s2")).use { scenario ->
            compose.waitUntil(10_000) {
                scenario.get { shadowOf(it).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
            }
            val started = scenario.get { shadowOf(it).nextStartedActivity }
            assertEquals("/other/s2", started.data!!.path)
            assertEquals(null, scenario.storyScreen())
        }
    }

    @Test
    fun widgetRowOpensItsSlideshow() {
        // a widget row's fill-in: the item link in the "id" extra, on top of the running screen
        val row = Intent(linkIntent("cylara://item/g1")).apply { data = null; putExtra("id", "cylara://item/g1"); flags = Intent.FLAG_ACTIVITY_CLEAR_TOP }
        ActivityScenario.launch<MainActivity>(row).use { scenario ->
            compose.waitUntil(10_000) {
                scenario.get { shadowOf(it).peekNextStartedActivity()?.component?.className == SlideShowActivity::class.java.name }
            }
            val shown = Robolectric.buildActivity(SlideShowActivity::class.java, scenario.get { shadowOf(it).nextStartedActivity }).setup().get()
            val pager = shown.findViewById<ViewPager>(R.id.slideshow_view_pager)
            assertEquals(3, pager.adapter!!.count) // title page + two photos
            pager.currentItem = 2
            assertEquals("2 of 2", shown.findViewById<TextView>(R.id.slideshow_progress).text.toString())
        }
    }

    @Test
    fun savedArticlesSignedOutShowsTheEmptyList() {
        ActivityScenario.launch<MainActivity>(linkIntent("cylara://tab/home")).use { scenario ->
            scenario.onActivity { AppModule.eventBus.post(ViewSavedArticles) }
            compose.waitUntil(10_000) { scenario.get { it.supportFragmentManager.findFragmentById(R.id.main_container) is SavedArticlesFragment } }
            compose.waitUntil(10_000) {
                compose.onAllNodesWithTag("manage-saved-articles-content-empty", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
            }
        }
    }
}
