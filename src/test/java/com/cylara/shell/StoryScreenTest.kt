package com.cylara.shell

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.webkit.WebView
import android.widget.RemoteViews
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.activities.SlideShowActivity
import com.cylara.composables.ManageSavedArticlesTestTags
import com.cylara.fragments.NBCWebFragment
import com.cylara.fragments.ProfileFragment
import com.cylara.fragments.SubscribingExplorationFragment
import com.cylara.fragments.v2.SavedArticlesFragment
import com.cylara.injection.AppModule
import com.cylara.media.advanceUntil
import com.cylara.utils.ActivityStarter
import com.cylara.web.NBCJsInterface
import com.cylara.web.NBCWebViewClient
import com.cylara.widget.NBCWidgetProvider
import com.cylara.widget.NBCWidgetService
import kotlin.concurrent.thread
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
 * Stories and what they lead to: a story link opens the story screen, whose share
 * button offers the story (the profile tab's row offers the app); an external story goes to the browser or its custom tab; a slideshow link opens the
 * slideshow; links inside the story's page; the saved-articles screen.
 */
@RunWith(RobolectricTestRunner::class)
class StoryScreenTest {
    private val compose = createEmptyComposeRule()

    /**
     * The story screen's title shows the label "Local". The headline comes back as the share
     * subject.
     */
    private val story = """{"type":"story","id":"s1","headline":"Bridge reopens after repairs","label":"Local",
        "url":"http://localhost:18080/news/s1"}"""
    /**
     * Marked external. Both external-story tests expect it to leave the app for a browser, with no
     * story screen shown.
     */
    private val external = """{"type":"story","id":"s2","headline":"Elsewhere","external":true,"url":"http://localhost:18080/other/s2"}"""
    private val slideshow = """{"type":"slideshow","id":"g1","headline":"Harbour lights","url":"http://localhost:18080/photos/g1",
        "images":[{"id":"p1","url":"http://localhost:18080/img/p1.jpg","caption":"Dusk"},{"id":"p2","url":"http://localhost:18080/img/p2.jpg","caption":"Night"}]}"""

    /** A signed-in reader's access token (a JWT whose exp claim is in 2037) and the reader's saved stories. */
    private val token = "eyJhbGciOiJub25lIn0." + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString("""{"exp":2145916800}""".toByteArray()) + ".c2ln"
    /**
     * Saved list of user u1, the id signedIn stores. The parks story is also answered by URL
     * search in the chain, so it can open both from this list and from a page link.
     */
    private val saved = "api/favorites/u1" to """{"articles":[{"type":"story","id":"s3","headline":"Five parks to visit this spring","url":"http://localhost:18080/news/parks"}]}"""

    /**
     * The URL search for the parks story reuses the saved answer, with its key renamed from
     * articles to items to match the shape search answers use.
     */
    @get:Rule val chain: RuleChain = shellData(
        files = mapOf(search("s1", story), search("s2", external), search("g1", slideshow), saved,
            "api/search@q=url:%22http:__localhost:18080_news_parks%22" to saved.second.replace("articles", "items")),
        flags = mapOf("enable-home-web-fragment" to false)
    ).around(compose)

    /**
     * Runs f on the main thread through onActivity and hands back its result. onActivity runs
     * synchronously, so v is set when it returns. The unchecked cast lets T be nullable, as
     * storyScreen needs.
     */
    private fun <T> ActivityScenario<MainActivity>.get(f: (MainActivity) -> T): T {
        var v: T? = null
        onActivity { v = f(it) }
        @Suppress("UNCHECKED_CAST") return v as T
    }

    /**
     * Null until the story fragment sits in the main container. Callers also wait for its view,
     * since the fragment can be present before its view exists.
     */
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
                // nextStartedActivity takes the intent off the shadow's queue, so each started
                // intent can be read only once.
                val chooser = shadowOf(activity).nextStartedActivity
                assertEquals(Intent.ACTION_CHOOSER, chooser.action)
                // The share goes out wrapped in a chooser. The ACTION_SEND intent sits in
                // EXTRA_INTENT, with the story URL as text and the headline as subject.
                @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                assertEquals("http://localhost:18080/news/s1", send.getStringExtra(Intent.EXTRA_TEXT))
                assertEquals("Bridge reopens after repairs", send.getStringExtra(Intent.EXTRA_SUBJECT))
            }
        }
    }

    /** The chooser fills the target the user picked into the share's callback, which the share receiver gets. */
    @Test
    fun sharePickedTargetReachesTheShareReceiver() {
        ActivityScenario.launch<MainActivity>(linkIntent("cylara://item/s1")).use { scenario ->
            compose.waitUntil(10_000) { scenario.storyScreen()?.view != null }
            scenario.onActivity { activity ->
                scenario.storyScreen()!!.requireView().findViewById<android.view.View>(R.id.share).performClick()
                // The chooser carries an IntentSender for its result. Sending it with
                // EXTRA_CHOSEN_COMPONENT plays the system's part after the user picks a target.
                @Suppress("DEPRECATION") val sender = shadowOf(activity).nextStartedActivity
                    .getParcelableExtra<android.content.IntentSender>(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER)!!
                val picked = ComponentName("com.example.notes", "com.example.notes.ShareActivity")
                sender.sendIntent(activity, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, picked), null, null)
                // The last broadcast must target ShareBroadcast and carry the same component,
                // showing that the sender's intent was aimed at that receiver.
                val report = shadowOf(activity.application).broadcastIntents.last()
                assertEquals(ActivityStarter.ShareBroadcast::class.java.name, report.component!!.className)
                @Suppress("DEPRECATION") assertEquals(picked, report.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT))
            }
        }
    }

    /** The profile tab's "Share this app" row offers the app's store link from the config. */
    @Test
    fun shareAppRowOffersTheStoreLink() {
        ActivityScenario.launch<MainActivity>(linkIntent("cylara://tab/me")).use { scenario ->
            var profile: ProfileFragment? = null
            compose.waitUntil(10_000) {
                profile = scenario.get { it.supportFragmentManager.findFragmentById(R.id.main_container) as? ProfileFragment }
                profile?.preferenceScreen != null
            }
            scenario.onActivity { activity ->
                profile!!.findPreference<androidx.preference.Preference>(activity.getString(R.string.pref_key_share_app))!!.performClick()
                @Suppress("DEPRECATION") val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                assertEquals(Intent.ACTION_SEND, send.action)
                // endsWith: the text may begin with other words, but it must end with the store
                // link from the served config.
                assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("http://localhost:18080/store"))
            }
        }
    }

    /** Links tapped inside a story's page: a deep link opens its tab, another site the browser. */
    @Test
    fun linksInTheStoryPageRouteOutOfTheWebView() {
        ActivityScenario.launch<MainActivity>(linkIntent("cylara://item/s1")).use { scenario ->
            compose.waitUntil(10_000) { scenario.storyScreen()?.view != null }
            // Calls the web view's client directly with a hand-built main-frame GET request that
            // has a gesture. The Boolean it returns says whether the client took the URL away from
            // the web view.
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
            // Another host is handled (true) and sent on as a started activity whose data keeps
            // that host.
            assertTrue(tap("https://elsewhere.example/page"))
            assertEquals("elsewhere.example", scenario.get { shadowOf(it).nextStartedActivity }.data!!.host)
            assertTrue(tap("cylara://tab/live"))
            compose.waitUntil(10_000) { scenario.get { it.supportFragmentManager.findFragmentById(R.id.main_container) is com.cylara.fragments.ListenFragment } }
        }
    }

    /**
     * A story opened by a link in the page, left for another screen (the page's saved articles) and
     * returned to: Back in the page goes to the story before it.
     */
    @Test
    fun backInALinkedStoryReturnedToGoesToTheStoryBefore() = signedIn(token) {
        ActivityScenario.launch<MainActivity>(linkIntent("cylara://item/s1")).use { scenario ->
            compose.waitUntil(10_000) { scenario.storyScreen()?.view != null }
            val screen = scenario.storyScreen()!!
            fun web() = screen.requireView().findViewById<WebView>(R.id.webview)
            // Opens the parks story as a link from the page, after s1. This gives Back something
            // to return to at the end of the test.
            scenario.onActivity { (shadowOf(web()).webViewClient as NBCWebViewClient).handleUrlOverride(web(), android.net.Uri.parse("http://localhost:18080/news/parks"), false) }
            compose.waitUntil(10_000) { scenario.get { web().loadedUrl()!!.startsWith("http://localhost:18080/news/parks") } }
            // The page's save button, called through its script bridge, replaces the story with
            // the saved-articles screen. The story fragment is left to come back to.
            scenario.onActivity { (shadowOf(web()).getJavascriptInterface("StoryJsInterface") as NBCJsInterface).viewSaveArticle("saved") }
            compose.waitUntil(10_000) { scenario.get { it.supportFragmentManager.findFragmentById(R.id.main_container) is SavedArticlesFragment } }
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            // Identity with screen proves that the same fragment instance came back, not a new
            // one, so its web view's history is kept.
            compose.waitUntil(10_000) { scenario.storyScreen() === screen && screen.view != null }
            // the test's web view passes no key to its key listener, so Back is given to the listener as the device's view does
            val info = android.view.View::class.java.getDeclaredField("mListenerInfo").apply { isAccessible = true }.get(web())
            val onKey = info.javaClass.getDeclaredField("mOnKeyListener").apply { isAccessible = true }.get(info) as android.view.View.OnKeyListener
            scenario.onActivity { onKey.onKey(web(), android.view.KeyEvent.KEYCODE_BACK, android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK)) }
            // The first argument is the failure message. It is the URL actually loaded, shown if
            // Back did not return to s1.
            assertTrue(scenario.get { web().loadedUrl()!! }, scenario.get { web().loadedUrl()!!.startsWith("http://localhost:18080/news/s1") })
        }
    }

    /** The page's subscribe button (script bridge) opens the paywall over the story, crediting the story. */
    @Test
    fun pageSubscribeButtonOpensThePaywall() {
        ActivityScenario.launch<MainActivity>(linkIntent("cylara://item/s1")).use { scenario ->
            compose.waitUntil(10_000) { scenario.storyScreen()?.view != null }
            scenario.onActivity {
                val web = scenario.storyScreen()!!.requireView().findViewById<WebView>(R.id.webview)
                (shadowOf(web).getJavascriptInterface("StoryJsInterface") as NBCJsInterface).viewPaywall("""{"articleId":"s1"}""")
            }
            // The paywall is looked for in R.id.main_view, not main_container, because it opens
            // over the story.
            compose.waitUntil(10_000) { scenario.get { it.supportFragmentManager.findFragmentById(R.id.main_view) is SubscribingExplorationFragment } }
            // The article id from the bridge's JSON must reach the paywall as its attributionId
            // argument.
            assertEquals("s1", scenario.get { it.supportFragmentManager.findFragmentById(R.id.main_view)!!.requireArguments().getString("attributionId") })
        }
    }

    /** The page's gallery (script bridge) opens its slideshow. */
    @Test
    fun pageGalleryOpensTheSlideshow() {
        ActivityScenario.launch<MainActivity>(linkIntent("cylara://item/s1")).use { scenario ->
            compose.waitUntil(10_000) { scenario.storyScreen()?.view != null }
            scenario.onActivity {
                val web = scenario.storyScreen()!!.requireView().findViewById<WebView>(R.id.webview)
                (shadowOf(web).getJavascriptInterface("StoryJsInterface") as NBCJsInterface).viewGallery("g1")
            }
            // peek, not next: the started intent is only looked at while polling, so it stays
            // queued.
            compose.waitUntil(10_000) { scenario.get { shadowOf(it).peekNextStartedActivity()?.component?.className == SlideShowActivity::class.java.name } }
        }
    }

    @Test
    fun externalStoryOpensInTheBrowser() {
        ActivityScenario.launch<MainActivity>(linkIntent("cylara://item/s2")).use { scenario ->
            compose.waitUntil(10_000) {
                // Only an ACTION_VIEW start ends the wait.
                scenario.get { shadowOf(it).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
            }
            val started = scenario.get { shadowOf(it).nextStartedActivity }
            assertEquals("/other/s2", started.data!!.path)
            // No story fragment is in the container, so the external story never opened inside the
            // app.
            assertEquals(null, scenario.storyScreen())
        }
    }

    /** With a browser that offers Custom Tabs, the external story opens in its tab. */
    @Test
    fun externalStoryOpensInTheBrowsersCustomTab() {
        // Registers a browser made up for the test: an activity that views http links, and a
        // service answering the Custom Tabs connection action. The app then has a Custom Tabs
        // provider to find.
        val pm = shadowOf(ApplicationProvider.getApplicationContext<android.content.Context>().packageManager)
        val browser = ComponentName("org.example.browser", "org.example.browser.Main")
        pm.addActivityIfNotPresent(browser)
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        val tabs = ComponentName("org.example.browser", "org.example.browser.Tabs")
        pm.addServiceIfNotPresent(tabs)
        pm.addIntentFilterForService(tabs, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
        ActivityScenario.launch<MainActivity>(linkIntent("cylara://item/s2")).use { scenario ->
            compose.waitUntil(10_000) { scenario.get { shadowOf(it).peekNextStartedActivity() != null } }
            val started = scenario.get { shadowOf(it).nextStartedActivity }
            // A Custom Tabs launch is pinned to the browser's package and carries EXTRA_SESSION.
            assertEquals("org.example.browser", started.`package`)
            assertTrue(started.hasExtra(CustomTabsIntent.EXTRA_SESSION))
            assertEquals("/other/s2", started.data!!.path)
        }
    }

    @Test
    fun slideshowLinkOpensTheSlideshow() {
        ActivityScenario.launch<MainActivity>(linkIntent("cylara://item/g1")).use { scenario ->
            compose.waitUntil(10_000) {
                scenario.get { shadowOf(it).peekNextStartedActivity()?.component?.className == SlideShowActivity::class.java.name }
            }
            // The slideshow is built from the intent MainActivity started, because the shadow only
            // records that start and does not run it.
            val shown = Robolectric.buildActivity(SlideShowActivity::class.java, scenario.get { shadowOf(it).nextStartedActivity }).setup().get()
            val pager = shown.findViewById<ViewPager>(R.id.slideshow_view_pager)
            assertEquals(3, pager.adapter!!.count) // title page + two photos
            // Index 2 is the second photo, since index 0 is the title page. The progress text
            // counts photos only, so it reads 2 of 2.
            pager.currentItem = 2
            assertEquals("2 of 2", shown.findViewById<TextView>(R.id.slideshow_progress).text.toString())
            // the photos have neither author nor copyright: no credit
            assertEquals(listOf("", ""), (0 until pager.childCount).mapNotNull { pager.getChildAt(it).findViewById<TextView>(R.id.slideshow_author_copyright)?.text?.toString() })
        }
    }

    /**
     * A story page's save button (the page's script bridge) opens a signed-in reader's saved articles,
     * fetched with the account's token; a saved story opens from the list.
     */
    @Test
    fun savedArticlesFromTheStoryPageListAndOpenTheSavedStories() = signedIn(token) {
        ActivityScenario.launch<MainActivity>(linkIntent("cylara://item/s1")).use { scenario ->
            compose.waitUntil(10_000) { scenario.storyScreen()?.view != null }
            scenario.onActivity {
                val web = scenario.storyScreen()!!.requireView().findViewById<WebView>(R.id.webview)
                (shadowOf(web).getJavascriptInterface("StoryJsInterface") as NBCJsInterface).viewSaveArticle("saved")
            }
            compose.waitUntil(10_000) { scenario.get { it.supportFragmentManager.findFragmentById(R.id.main_container) is SavedArticlesFragment } }
            // The saved list loads asynchronously, so the wait is for the s3 row's node to exist
            // before it is clicked.
            compose.waitUntil(10_000) { compose.onAllNodesWithTag(ManageSavedArticlesTestTags.articleItem("s3")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithTag(ManageSavedArticlesTestTags.articleItem("s3")).performClick()
            // The saved story s3 has the parks URL, and opening it loads that URL in a story
            // screen.
            compose.waitUntil(10_000) { scenario.storyScreen()?.view?.findViewById<WebView>(R.id.webview)?.loadedUrl()?.startsWith("http://localhost:18080/news/parks") == true }
        }
    }
}

/**
 * A home-screen widget row: the widget lists the first section's stories; tapping a row sends its
 * fill-in, merged into the widget's open intent, to the running main screen, which opens that story.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetRowTest {
    /**
     * There is no activity rule here, because the test builds MainActivity itself. The index's
     * single section, Top stories, supplies the widget's rows.
     */
    @get:Rule val chain: RuleChain = shellData(mapOf(
        "api/curation/mobile/news/discover/index.json" to """{"data":[{"type":"discover","id":"curation/mobile/news/cover","header":"Top stories"}]}""",
        search("s2", """{"type":"story","id":"s2","headline":"Talks resume after weekend pause","url":"http://localhost:18080/news/talks"}""")
    ), mapOf("enable-home-web-fragment" to false))

    /** The fill-in intent a row's RemoteViews carries (setOnClickFillInIntent). */
    private fun RemoteViews.fillIn(): Intent {
        // Reads private fields by reflection: RemoteViews' action list, then the
        // SetOnClickResponse action, then its response's fill-in intent. These names are platform
        // internals.
        fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        val click = (this.field("mActions") as List<*>).first { it!!.javaClass.simpleName == "SetOnClickResponse" }!!
        return click.field("mResponse")!!.field("mFillIntent") as Intent
    }

    @Test
    fun tappedRowOpensItsStory() {
        // MainActivity must already be running, since the tap's intent reaches it through
        // newIntent.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            // Waits for the config to supply apiUrl, so the widget's row load has an API to query.
            advanceUntil { AppModule.modelStore.appConfig.apiUrl != null }
            val app = ApplicationProvider.getApplicationContext<android.app.Application>()
            // createWidget gives a widget id for the provider. The service's factory receives that
            // id through EXTRA_APPWIDGET_ID.
            val id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(NBCWidgetProvider::class.java, R.layout.widget_layout)
            val rows = Robolectric.setupService(NBCWidgetService::class.java)
                .onGetViewFactory(Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
            thread { rows.onDataSetChanged() }.join(20_000) // the widget host asks off the main thread
            // Merges the first row's fill-in into the main-activity intent the widget opens, as a
            // tap would. With flags 0, fillIn sets only the fields the intent lacks.
            val tap = ActivityStarter.getMainActivityIntent(app).apply { fillIn(rows.getViewAt(0)!!.fillIn(), 0) }
            main.newIntent(tap)
            advanceUntil {
                (main.get().supportFragmentManager.findFragmentById(R.id.main_container) as? NBCWebFragment)
                    ?.view?.findViewById<WebView>(R.id.webview)?.loadedUrl()?.startsWith("http://localhost:18080/news/talks") == true
            }
        } finally {
            // The finally block always tears down the activity, even when a wait fails, so its
            // lifecycle ends before the next test.
            main.pause().stop().destroy()
        }
    }
}
