/*
 * Checks the recommendation library's web, classic, stories, native, home-page and event calls
 * under Robolectric, with all traffic routed to a local StandInServer. setUp installs a
 * ProxySelector that records every URI and points it at the server, stores the library config from
 * sdkConfig.json, creates the context provider and then calls init. tearDown restores the JVM's
 * selector and closes the server. Tests drive the library from the page side by calling the
 * JavaScript bridge methods it injects. They then check the server's request log, the recorded
 * URIs, or what a WebView loaded or evaluated.
 */
package com.cyratra

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.HorizontalScrollView
import com.cyratra.android.TBLClassicUnit
import com.cyratra.android.TBLContextProvider
import com.cyratra.android.TBLPublisherInfo
import com.cyratra.android.Taboola
import com.cyratra.android.homepage.TBLHomePageSettings
import com.cyratra.android.listeners.TBLClassicListener
import com.cyratra.android.listeners.TBLHomePageListener
import com.cyratra.android.listeners.TBLNativeListener
import com.cyratra.android.listeners.TBLWebListener
import com.cyratra.android.stories.TBLStoriesUnit
import com.cyratra.android.tblnative.TBLRecommendationRequestCallback
import com.cyratra.android.tblnative.TBLRecommendationsResponse
import com.cyratra.android.tblnative.TBLRequestData
import com.cyratra.android.utils.TBLSharedPrefUtil
import com.cyratra.android.global_components.eventsmanager.TBLSessionInfo
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The library's public calls as the app makes them. TBLContextProvider (manifest) starts the SDK with the
 * application (Robolectric does not create manifest providers, so setUp does). The recommendation host is set
 * through the library's stored configuration (TBBaseHostOverride, a cyratra.com host, with useHttp), and the
 * JVM's proxy is the stand-in server, so nothing leaves the machine.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecommendationWidgetsTest {
    private lateinit var server: StandInServer
    /**
     * One publisher object serves init and the native builds, so cylara-app and key-1 appear in
     * the request URLs that are checked.
     */
    private val publisher = TBLPublisherInfo("cylara-app").setApiKey("key-1")
    /**
     * Captured at construction, before setUp replaces it, so tearDown can put it back.
     */
    private val defaultSelector = ProxySelector.getDefault()
    private val asked = CopyOnWriteArrayList<String>() // the SDK's threads add while the test reads

    @Before fun setUp() {
        // Port 0 lets the server take a free port, which the proxy reads back through server.port.
        server = StandInServer(File(javaClass.getResource("/cyratra")!!.toURI()), 0)
        // every request goes to the stand-in (as an HTTP proxy); the urls asked for are kept
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> {
                // The URI is recorded before the proxy is returned, so requests the server cannot
                // answer are kept too.
                asked.add(uri.toString())
                return listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", server.port)))
            }
            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
        })
        // the SDK's stored configuration (as its config service delivers it) names the recommendation host
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The config is stored before init, so the library reads the host override from it.
        TBLSharedPrefUtil.saveConfig(app, File(javaClass.getResource("/cyratra/sdkConfig.json")!!.toURI()).readText())
        // Android creates the manifest's providers as the app starts; Robolectric leaves that to the test
        Robolectric.setupContentProvider(TBLContextProvider::class.java, "com.cylara.TBLContextProvider")
        // init comes after the provider is set up, since TBLContextProvider gives the library its
        // application.
        Taboola.init(publisher)
    }

    @After fun tearDown() {
        ProxySelector.setDefault(defaultSelector)
        server.close()
    }

    /**
     * Checks done every 20 ms, running the main looper each time, until it is true or the timeout
     * passes. It runs the looper once more so callbacks from the last step complete, and it does
     * not fail on timeout.
     */
    private fun until(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The page script calls the bridge that the library put into the WebView. */
    private fun bridgeCall(webView: WebView, method: String, vararg args: Any) {
        // Fetches the JavaScript interface the library registered under the name taboolaNative on
        // this WebView.
        val bridge = shadowOf(webView).getJavascriptInterface("taboolaNative")
        assertNotNull("bridge injected", bridge)
        // The method is picked by name and argument count only, and the first match wins, so args
        // must have as many entries as that bridge method takes.
        val m = bridge.javaClass.declaredMethods.first { it.name == method && it.parameterCount == args.size }
        m.isAccessible = true
        m.invoke(bridge, *args)
        // Runs the main looper so the work the call posts finishes before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun webPage_storyScreenCall_organicClickGoesBackToTheApp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = WebView(activity)
        val handedBack = mutableListOf<String>()
        // as the story screen (NBCWebFragment.setupHandleTaboolaLinks) calls it
        Taboola.getWebPage().build(webView, object : TBLWebListener() {
            override fun onItemClick(placementName: String, itemId: String, clickUrl: String, isOrganic: Boolean, customData: String): Boolean {
                // An organic click records its URL and returns false; any other click returns
                // true.
                if (isOrganic) handedBack.add(clickUrl) else return true
                return false
            }
        })
        // The pageUrl from the page's JSON comes back as the clickUrl the assertion expects.
        bridgeCall(webView, "onItemClick", """{"pageUrl":"https://story.example/storm","isOrganic":true,"itemId":"i1","placementName":"Below Article","customData":"{}"}""")
        assertEquals(listOf("https://story.example/storm"), handedBack)
    }

    @Test fun classicPage_unitLoadsItsTemplateAndReportsRender() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var received = 0
        val unit: TBLClassicUnit = Taboola.getClassicPage("article", "https://story.example/storm")
            .build(activity, "Below Article", "thumbnails-a", 0, object : TBLClassicListener() {
                override fun onAdReceiveSuccess() { received++ }
            })
        unit.fetchContent()
        shadowOf(Looper.getMainLooper()).idle()
        // lastLoadedUrl is the template the unit loaded, and placement, mode and publisher must
        // all appear in it, with the space encoded as %20.
        val loaded = shadowOf(unit.webView).lastLoadedUrl
        assertTrue(loaded, loaded.contains("placement=Below%20Article") && loaded.contains("mode=thumbnails-a") && loaded.contains("publisher=cylara-app"))
        // Plays the page script's render success for this placement, so the listener counts
        // exactly one receive.
        bridgeCall(unit.webView, "onRenderSuccess", "Below Article", 320)
        assertEquals(1, received)
    }

    /** Units of one page fetch one after another; a unit reset while it fetches hands the turn to the next. */
    @Test fun classicPage_aResetUnitLetsTheNextUnitFetch() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val page = Taboola.getClassicPage("article", "https://story.example/storm")
        val first = page.build(activity, "Below Article", "thumbnails-a", 0, object : TBLClassicListener() {})
        val second = page.build(activity, "Mid Article", "thumbnails-b", 0, object : TBLClassicListener() {})
        // Both units ask to fetch, but the second waits behind the first, so after idling only the
        // first has loaded.
        first.fetchContent()
        second.fetchContent()
        shadowOf(Looper.getMainLooper()).idle()
        fun secondLoaded() = shadowOf(second.webView).lastLoadedUrl?.contains("placement=Mid%20Article") == true
        assertFalse(secondLoaded())
        // Resetting the first unit while it fetches hands the turn over, and the second unit then
        // loads its Mid Article template.
        first.reset()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(secondLoaded())
    }

    /** A later carousel update that brings no topics keeps the shown cells' list: scrolling to the last cell reports its index. */
    @Test fun storiesCarousel_anUpdateWithoutTopicsKeepsTheShownCategories() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val stories = TBLStoriesUnit(activity)
        stories.setupClassicUnit(Taboola.getClassicPage("article", "https://story.example/storm")
            .build(activity, "Stories", "thumbnails-a", 0, object : TBLClassicListener() {}))
        activity.setContentView(stories)
        val webView = stories.classicUnit.webView
        bridgeCall(webView, "collectPendingEvents") // the page has loaded: events go to it from here on
        // Eight topics with ids c1 to c8, so the last cell's index is 7.
        val topics = (1..8).joinToString(",") { """{"id":"c$it","title":"Topic $it","imageUrl":"http://img.example/img/topic.png"}""" }
        bridgeCall(webView, "carouselTopicsLoaded", """{"topics":[$topics]}""")
        // The second update brings an empty list, which must not clear the cells the first update
        // built.
        bridgeCall(webView, "carouselTopicsLoaded", """{"topics":[]}""")
        // Runs the delayed work that falls due within one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The carousel row is the first child of the unit's first child.
        val row = (stories.getChildAt(0) as ViewGroup).getChildAt(0) as HorizontalScrollView
        // Scrolling by the row content's full width moves to the end of the row, so the last cell
        // becomes visible.
        row.scrollTo(row.getChildAt(0).width, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val sent = shadowOf(webView).lastEvaluatedJavascript
        // The scroll report is evaluated as JavaScript in the WebView. It must be a storiesEvent
        // whose index is the string 7.
        assertTrue(sent, sent.contains("storiesEvent") && sent.contains(""""index":"7""""))
    }

    @Test fun nativePage_fetchesRecommendationsFromTheStandIn() {
        var response: TBLRecommendationsResponse? = null
        var failure: Throwable? = null
        val unit = Taboola.getNativePage("text", "https://story.example/storm")
            .build("Below Article Thumbnails", publisher, TBLRequestData().setRecCount(2), object : TBLNativeListener() {})
        unit.fetchRecommendations(object : TBLRecommendationRequestCallback {
            override fun onRecommendationsFetched(r: TBLRecommendationsResponse) { response = r }
            override fun onRecommendationsFailed(t: Throwable) { failure = t }
        })
        // The fetch runs on the library's threads, so the test polls until one of the callbacks
        // sets its var.
        until { response != null || failure != null }
        assertEquals(null, failure)
        val items = response!!.placementsMap["Below Article Thumbnails"]!!.items
        assertEquals(listOf("https://story.example/storm", "https://ads.example/trips"), items.map { it.url })
        // The server log holds request lines, so the check matches both the GET method and the
        // path for publisher cylara-app.
        assertTrue(server.requests.any { it.startsWith("GET /1.2/json/cylara-app/recommendations.multiple-get?") })
    }

    @Test fun nativePage_hostOverrideOutsideTheLibraryDomainsIsRefused() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Replaces the stored config with an override host outside the library's domains; the
        // provider and init run again so the library reads it.
        TBLSharedPrefUtil.saveConfig(app, """{"taboolaConfig":{"placementDefault":{"TBBaseHostOverride":"http://recs.other.example/1.2/json","useHttp":"true"}}}""")
        Robolectric.setupContentProvider(TBLContextProvider::class.java, "com.cylara.TBLContextProvider")
        Taboola.init(publisher)
        var done = false
        Taboola.getNativePage("text", "https://story.example/storm")
            .build("Below Article Thumbnails", publisher, TBLRequestData().setRecCount(2), object : TBLNativeListener() {})
            .fetchRecommendations(object : TBLRecommendationRequestCallback {
                override fun onRecommendationsFetched(r: TBLRecommendationsResponse) { done = true }
                override fun onRecommendationsFailed(t: Throwable) { done = true }
            })
        // Either callback ends the wait, because only the host that was asked for matters.
        until { done }
        val request = asked.first { it.contains("recommendations.multiple-get") }
        // The recorded URI shows the library used its default recommendation host instead of the
        // override.
        assertTrue(request, request.startsWith("http://api.recs-network.example/1.2/json/cylara-app/"))
    }

    @Test fun homePage_withoutItsRemoteConfigurationReportsNotReady() {
        // the configuration service host is fixed (https) in the library: the stand-in cannot serve it
        val statuses = mutableListOf<Boolean>()
        Taboola.getHomePage(TBLHomePageSettings.TBLHomePageSettingsBuilder("https://story.example/", "top", "news").build(),
            object : TBLHomePageListener() {
                override fun onHomePageStatusChanged(isReady: Boolean) { statuses.add(isReady) }
            })
        until { statuses.isNotEmpty() }
        // Exactly one status, false, because the configuration host cannot be reached.
        assertEquals(listOf(false), statuses)
        // The configuration request is still attempted for this publisher.
        assertTrue(asked.any { it.startsWith("https://cdn.vendor.example/mobile-config/cylara-app/") })
    }

    @Test fun reportEvent_asksForASessionThenSendsTheEvent() {
        // the events host is fixed (https) in the library, so the stand-in cannot answer it: the urls asked are checked
        Taboola.reportTaboolaEvent("story_read", mapOf("section" to "news"))
        until { asked.any { it.contains("/cylara-app/session.get") } }
        // The first call has no session, so the library first asks for one, using the API key
        // key-1.
        assertTrue(asked.any { it.startsWith("https://api.recs-network.example/1.2/json/cylara-app/session.get?app.apikey=key-1") })
        // The second call supplies a session, so the notify request carries s-100 along with the
        // event's name and data.
        Taboola.reportTaboolaEvent(publisher, TBLSessionInfo("s-100", "r-300"), "story_read", mapOf("section" to "news"))
        until { asked.any { it.contains("recommendations.notify-clientMobile") } }
        val event = asked.first { it.contains("recommendations.notify-clientMobile") }
        assertTrue(event, event.contains("response.session=s-100") && event.contains("story_read") && event.contains("section"))
    }
}
