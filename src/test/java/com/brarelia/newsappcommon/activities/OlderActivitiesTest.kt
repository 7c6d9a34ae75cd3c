/*
 * Opens the older generation's activities through the same intents and helpers the program uses,
 * then checks what each one shows or starts next. open builds and sets up an activity and records
 * its controller, so close can tear each one down after the test. waitFor polls the main looper
 * for work posted from background tasks, while item and loadedUrl build JSON input and read what a
 * web view last loaded. Several tests seed news items through Model before opening a screen that
 * looks them up.
 */
package com.brarelia.newsappcommon.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.preference.CheckBoxPreference
import android.support.v4.view.ViewPager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.adsupport.utilities.TwitterUtility
import com.brarelia.newsappcommon.model.Model
import com.brarelia.newsappcommon.model.data.DataHelpers
import com.brarelia.newsappcommon.model.data.ImageNewsItem
import com.brarelia.newsappcommon.model.data.NewsItem
import com.brarelia.newsappcommon.model.data.SlideShowNewsItem
import com.brarelia.newsappcommon.utils.ActivityStarter
import com.brarelia.newsappcommon.utils.GlobalVals
import com.brarelia.newsappcommon.utils.SocialNetwork
import com.google.gson.JsonParser
import com.urbanairship.UAirship
import com.urbanairship.push.PushManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import standin.StandInServer
import start.OldPhoneProgramApplication
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** The oldest generation's own screens (newsappcommon activities), opened the way the program opens them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = OldPhoneProgramApplication::class, qualifiers = "w360dp-h640dp")
class OlderActivitiesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every controller opened in a test, kept so that each one can be paused, stopped and
     * destroyed afterwards.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    private fun <T : Activity> open(intent: Intent, cls: Class<T>): T =
        Robolectric.buildActivity(cls, intent).setup().also { opened += it }.get()

    /** Runs the main looper until [done] (background tasks post their results there), at most 5 s. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            // idleFor advances the looper's clock so delayed posts also run, and the sleep gives
            // worker threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    private fun item(json: String) = JsonParser.parseString(json).asJsonObject

    /**
     * Reads the URL that the shadowed web view was last asked to load.
     */
    private fun loadedUrl(a: Activity, id: Int) = shadowOf(a.findViewById<WebView>(id)).lastLoadedUrl

    @After
    fun close() = opened.forEach { runCatching { it.pause().stop().destroy() } }

    @Test
    fun storyWebShowsTheLinkAndHandsItToTheBrowser() {
        val url = "http://localhost:9/news/storm-story"
        // getStoryWebIntent builds the intent the program itself uses to show a link.
        val web = open(ActivityStarter.getStoryWebIntent(app, Uri.parse(url)), StoryWebActivity::class.java)
        assertEquals(url, loadedUrl(web, R.id.webView))

        // The external-browser menu item hands the same URL to an ACTION_VIEW intent.
        web.onOptionsItemSelected(RoboMenuItem(R.id.menu_web_external))
        val browser = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(url, browser.dataString)
    }

    @Test
    fun webShareOpensTheNetworksSharePage() {
        val story = NewsItem(item("""{"id": "storm-story", "title": "Storm"}"""))
        val reader = open(ActivityStarter.getStoryWebIntent(app, Uri.parse("http://localhost:9/news/storm-story")), StoryWebActivity::class.java)
        ActivityStarter.startWebShareActivity(reader, SocialNetwork.TWITTER, story, "Storm", "http://localhost:9/news/storm-story")
        val intent = shadowOf(reader).nextStartedActivity
        // The share request targets WebShareActivity, and that intent is then opened as a screen.
        assertEquals(WebShareActivity::class.java.name, intent.component!!.className)

        val share = open(intent, WebShareActivity::class.java)
        // The title and link are form-encoded into status: spaces become +, : becomes %3A and /
        // becomes %2F.
        assertEquals("http://mobile.twitter.com/compose/tweet?status=Storm+http%3A%2F%2Flocalhost%3A9%2Fnews%2Fstorm-story",
            loadedUrl(share, R.id.webView))
    }

    @Test
    fun storyLinkByIdOpensTheStoryInTheMainScreen() {
        val story = NewsItem(item("""{"id": "storm-story", "title": "Storm"}"""))
        // The story must be in Model before the proxy looks up the id from the link's query.
        Model().addNewsItemSeed(story)
        val link = Intent(app.getString(R.string.intent_action_viewbyid), Uri.parse("http://localhost:9/story?id=${story.id}"))
            .setClass(app, StoryProxyActivity::class.java)
        val proxy = open(link, StoryProxyActivity::class.java)

        // The proxy finishes only after its queued work runs, so the test polls for that.
        waitFor { proxy.isFinishing }
        val main = shadowOf(proxy).nextStartedActivity
        assertEquals("com.cylara.activities.MAIN_PHONE", main.action)
        // The id from the link's query comes through as originalId.
        assertEquals("storm-story", main.getStringExtra("originalId"))
        assertTrue(proxy.isFinishing)
    }

    @Test
    fun micrositeOpensTheAdLinkWithTheBridgeParameters() {
        val microsite = open(Intent(app, RenravelMicrositeActivity::class.java)
            .putExtra(RenravelMicrositeActivity.EXTRA_URI, Uri.parse("http://localhost:9/micro")), RenravelMicrositeActivity::class.java)
        // Only the prefix is checked; the bridge parameters follow zbi=.
        assertTrue(loadedUrl(microsite, R.id.micrositeWebview).startsWith("http://localhost:9/micro?zbi="))
    }

    @Test
    fun twitterSignInThatTheServerRefusesReportsAFailure() {
        // the sign-in service's stand-in: it gives a request token, and refuses the verifier (no access token to give)
        val folder = Files.createTempDirectory("twitter").toFile()
        // No access_token file is written, so the second step has nothing to serve.
        File(folder, "oauth").mkdirs()
        File(folder, "oauth/request_token").writeText("oauth_token=rt&oauth_token_secret=rs&oauth_callback_confirmed=true")
        val server = StandInServer(folder, 0)
        val urls = mapOf("twitter4j.oauth.requestTokenURL" to "request_token", "twitter4j.oauth.accessTokenURL" to "access_token")
        // twitter4j reads its OAuth endpoint URLs from these system properties, so both steps go
        // to the local server.
        urls.forEach { (key, path) -> System.setProperty(key, "http://localhost:${server.port}/oauth/$path") }
        try {
            val heard = mutableListOf<String>()
            val twitter = TwitterUtility(app)
            twitter.setAuthListener(object : TwitterUtility.AuthListener {
                override fun onSuccess() { heard += "success" }
                override fun onFailure() { heard += "failure" }
            })
            // The listener is set before authorize so that the outcome is heard.
            twitter.authorize()
            // authorize starts the sign-in activity from the application context, so the intent is
            // taken from the application's shadow.
            val signIn = open(shadowOf(app).nextStartedActivity, TwitterUtility.TwitterActivity::class.java)
            val page = signIn.findViewById<WebView>(R.id.micrositeWebview)
            // A true result means the web view client handled the callback URL itself instead of
            // loading it.
            assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "x-oauthflow-twitter://callback?oauth_token=rt&oauth_verifier=v1"))
            waitFor { heard.isNotEmpty() }
            assertEquals(listOf("failure"), heard)
            assertTrue(signIn.isFinishing)
        } finally {
            // Clearing the properties keeps these endpoints from leaking into later tests.
            urls.keys.forEach { System.clearProperty(it) }
            server.close()
        }
    }

    @Test
    fun imageViewerShowsTheCaptionAndHidesTheChromeOnATap() {
        val url = "http://localhost:9/images/flood.jpg"
        // The image item is keyed by its URL, which is also the viewer's intent data.
        Model().addNewsItemSeed(ImageNewsItem(item("""{"id": "$url", "type": "image", "caption": "Flooded street", "byline": "A. Photographer"}""")))
        val viewer = open(Intent(app, ImageActivity::class.java).setData(Uri.parse(url)), ImageActivity::class.java)
        val caption = viewer.findViewById<TextView>(R.id.slidecaption)
        // The caption is filled in asynchronously, so the test waits for it.
        waitFor { caption.text.isNotEmpty() }
        assertEquals("Flooded street", caption.text.toString())
        assertEquals("A. Photographer", viewer.findViewById<TextView>(R.id.slidecredit).text.toString())
        assertEquals(View.VISIBLE, viewer.findViewById<View>(R.id.summary).visibility)

        // A tap on the image hides both the action bar and the caption summary.
        viewer.findViewById<View>(R.id.image).performClick()
        assertFalse(viewer.supportActionBar!!.isShowing)
        assertEquals(View.GONE, viewer.findViewById<View>(R.id.summary).visibility)
    }

    @Test
    fun slideShowPagesThroughTheSlideshowsImages() {
        val slides = """[{"id": "s1", "type": "image", "title": "One"}, {"id": "s2", "type": "image", "title": "Two"}, {"id": "s3", "type": "image", "title": "Three"}]"""
        Model().addNewsItemSeed(SlideShowNewsItem(item("""{"id": "storm-slides", "type": "slideshow", "title": "Storm pictures", "mediaList": $slides}""")))
        val show = open(Intent(app, SlideShowActivity::class.java).setData(Uri.parse("storm-slides"))
            .putExtra(SlideShowActivity.AD_NEWSITEM_ID, null as String?), SlideShowActivity::class.java)
        val pager = show.findViewById<ViewPager>(R.id.slideShowPager)
        waitFor { pager.adapter != null }
        // There is one page per entry in mediaList.
        assertEquals(3, pager.adapter!!.count)
    }

    @Test
    fun slideShowOpensWithoutIntentExtras() {
        val slides = """[{"id": "s1", "type": "image", "title": "One"}, {"id": "s2", "type": "image", "title": "Two"}]"""
        Model().addNewsItemSeed(SlideShowNewsItem(item("""{"id": "quiet-slides", "type": "slideshow", "title": "Quiet pictures", "mediaList": $slides}""")))
        // Unlike the test above, this intent has no extras at all.
        val show = open(Intent(app, SlideShowActivity::class.java).setData(Uri.parse("quiet-slides")), SlideShowActivity::class.java)
        val pager = show.findViewById<ViewPager>(R.id.slideShowPager)
        waitFor { pager.adapter != null }
        assertEquals(2, pager.adapter!!.count)
    }

    @Test
    fun settingsShowAppInfoAndSwitchNotificationsOffAndOn() {
        val settings = open(Intent(app, SettingsActivity::class.java), SettingsActivity::class.java)
        // The title preference's summary carries the app version.
        assertTrue(settings.findPreference(settings.getString(R.string.pref_key_title)).summary.startsWith("version"))
        val notifications = settings.findPreference(settings.getString(R.string.pref_key_notifications)) as CheckBoxPreference
        assertEquals("Enabled", notifications.summary)

        // Unchecking turns push notifications off, grounds UAirship and disables the
        // pref_key_notificationsbreaking preference.
        notifications.isChecked = false
        assertEquals("Disabled", notifications.summary)
        assertFalse(PushManager.shared().userNotificationsEnabled)
        assertFalse(UAirship.isFlying())
        assertFalse(settings.findPreference("pref_key_notificationsbreaking").isEnabled)

        // Checking it again turns push back on and takes off again.
        notifications.isChecked = true
        assertEquals("Enabled", notifications.summary)
        assertTrue(PushManager.shared().userNotificationsEnabled)
        assertTrue(UAirship.isFlying())
    }

    @Test
    fun splashWaitsForTheFirstLoadThenLaterOpensTheMainScreen() {
        val firstRun = open(Intent(app, SplashActivity::class.java), SplashActivity::class.java)
        // A first run sets the app config URL and starts no screen while the first load is
        // pending.
        assertNotNull(GlobalVals.URL_APP_CONFIG)
        assertNull(shadowOf(firstRun).nextStartedActivity)

        // An empty Today.db file is enough for the next run to count as a later one.
        app.getDatabasePath("Today.db").apply { parentFile!!.mkdirs(); createNewFile() }
        val laterRun = open(Intent(app, SplashActivity::class.java), SplashActivity::class.java)
        // A later run forwards to the main screen and finishes.
        assertEquals("com.cylara.activities.MAIN_PHONE", shadowOf(laterRun).nextStartedActivity.action)
        assertTrue(laterRun.isFinishing)
    }
}
