/*
 * Drives the older phone UI end to end under Robolectric. Before each test, syncFeedsAndOpenHome
 * writes a feed config and two feeds into a new temp folder served by a StandInServer, points the
 * app config at that server, and runs FeedsService as a manual refresh. It then waits until five
 * cover stories are stored and opens SplashActivity and the NewsTabbedActivity that the splash
 * starts. Tests find views by text or id, tap them, and follow the intents that home starts, while
 * waitFor advances the main looper so background sync and network work can finish. The push SDK
 * and StrictMode keep state beyond one test, so tests reset or restore it.
 */
package com.renravel.msnbc

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.pm.ApplicationInfo
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.structures.NewsItemResponse
import com.brarelia.newsappcommon.model.sync.FeedsService
import com.brarelia.newsappcommon.utils.DebugHelper
import com.brarelia.newsappcommon.views.FreewheelAdView
import com.brarelia.newsappui.activities.ImageActivity
import com.brarelia.newsappui.activities.SlideShowActivity
import com.brarelia.newsappui.activities.SplashActivity
import com.brarelia.newsappui.fragments.FrontFragment
import com.brarelia.newsappui.fragments.VideoPlayerFragment
import com.brarelia.newsappui.receivers.BronzeWidgetBroadcastReceiver
import com.brarelia.newsappui.receivers.MobileNotificationLoaderService
import com.brarelia.newsappui.receivers.PushReceiver
import com.brarelia.newsappui.utils.ActivityStarter
import com.brarelia.newsappui.widget.HomeScreenWidgetCover
import com.brarelia.newsappui.widget.HomeScreenWidgetService
import com.brarelia.newsappui.settings.SettingsActivity
import com.brarelia.newsappui.views.PeekStoryView
import com.brarelia.newsappui.views.SectionReaderFragment
import com.brarelia.newsappui.views.StorylineReaderFragment
import com.brarelia.newsappui.web.StoryJSInterface
import com.renravel.msnbc.activities.NewsTabbedActivity
import com.renravel.msnbc.application.NewsApplication
import com.renravel.msnbc.fragments.NewsMultiFrontFragment
import com.renravel.msnbc.injection.D
import com.renravel.msnbc.utils.NewsFeedsService
import com.devbrackets.android.exomedia.EMVideoView
import com.urbanairship.AirshipReceiver.NotificationInfo
import com.urbanairship.UAirship
import com.urbanairship.push.PushMessage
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import start.PageWebView
import java.io.File
import java.nio.file.Files
import java.time.Duration
import kotlin.concurrent.thread

/** The older phone app as a user meets it: feeds synced from the stand-in server, splash, the tabbed home fronts and what a tap opens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = NewsApplication::class, qualifiers = "w360dp-h1600dp")
class OldPhoneAppTest {
    /**
     * A new server for each test, closed in stop(); every URL the test writes reads its port back
     * through server.port.
     */
    private lateinit var server: StandInServer
    private lateinit var folder: File
    private lateinit var splash: ActivityController<SplashActivity>
    /**
     * Kept as a controller, not only as an activity, so tests can drive lifecycle steps such as
     * pause, stop and resume.
     */
    private lateinit var homeScreen: ActivityController<NewsTabbedActivity>
    /**
     * Reassigned by tests that rebuild the home activity; started(), content() and tap() act on
     * whichever instance it holds at the time of the call.
     */
    private lateinit var home: NewsTabbedActivity
    private val site = "https://newsapp.example/news"

    @Before
    fun syncFeedsAndOpenHome() {
        // A fresh directory for each test, so edits such as the livevideo section added to
        // config.json don't reach other tests.
        folder = Files.createTempDirectory("oldphone").toFile()
        server = StandInServer(folder, 0)
        val feeds = File(folder, "feeds").apply { mkdirs() }
        // Two sections, cover and storm. The storm section's group, TOP STORYLINES, is the group
        // the In Depth tests open, and the entries in its feed carry storyline storm.
        File(feeds, "config.json").writeText("""{"entries": [{"id": "cover", "type": "Section", "title": "Top Stories", "priority": 0,
            "feedURLTemplate": "http://localhost:${server.port}/feeds/cover.json"},
            {"id": "storm", "type": "Section", "title": "The storm", "priority": 1, "group": "TOP STORYLINES", "playlistType": "TOP STORYLINES",
            "feedURLTemplate": "http://localhost:${server.port}/feeds/storm.json"}]}""")
        File(feeds, "storm.json").writeText("""{"entries": [
            {"id": "$site/t1", "type": "Entry", "title": "Rivers crest downstream", "storyline": "storm", "content": "<p>Levees hold.</p>"},
            {"id": "$site/t2", "type": "Entry", "title": "Cleanup begins", "storyline": "storm"}]}""")
        // Five cover items: two entries, a slideshow with two images, an image and a video. The
        // wait for five stories and the widget's five rows count exactly these.
        File(feeds, "cover.json").writeText("""{"entries": [
            {"id": "$site/s1", "type": "Entry", "title": "Storm moves up the coast", "section": "Weather", "content": "<p>Rain by noon.</p>"},
            {"id": "$site/s2", "type": "Entry", "title": "Council votes on new park", "section": "Local"},
            {"id": "$site/g1", "type": "Slideshow", "title": "Harbor lights in pictures", "mediaList": [
                {"id": "$site/g1/1", "type": "Image", "caption": "Boats at dusk", "url": "http://localhost:${server.port}/img/1.png"},
                {"id": "$site/g1/2", "type": "Image", "caption": "The old pier", "url": "http://localhost:${server.port}/img/2.png"}]},
            {"id": "$site/i1", "type": "Image", "title": "Photo of the day", "caption": "Fog over the bay", "url": "http://localhost:${server.port}/img/3.png"},
            {"id": "$site/v1", "type": "Video", "title": "Evening report", "videoType": "VOD", "videoDuration": "00:01:30", "contentSrc": "http://localhost:${server.port}/video/v1.mp4"}]}""")
        // The video URL in cover.json points at this file on the server; the player test checks
        // only its path.
        File(folder, "video").mkdirs()
        File(folder, "video/v1.mp4").writeText("video")
        // the app read its cached config at start; the config host is fixed, so the test seeds the config and the feed service's
        // own load (its host not reached) hands the seeded endpoints on; the test starts no load of its own, as one ending with
        // the service's feeds the service's endpoints from two threads at once, and the sync can lose its feed list's address
        D.I().appConfig.config = D.I().objectMapper.readValue("""{"feedConfigEndpointTemplate": "http://localhost:${server.port}/feeds/config.json",
            "getByURLEndpointTemplate": "http://localhost:${server.port}/lookup?url={{url}}", "appIndexingEnabled": false,
            "pushNotifications": {"defaultTags": {"breaking": {"title": "Breaking News", "description": "Big stories as they happen"}}}}""",
            ApplicationConfiguration.Config::class.java)
        // Writes the article template into the template helpers' folder; reader tests then look
        // for the story's JSON fields, such as "title":"...", in the data the reader's WebView
        // loads.
        File(D.I().templateHelpers.folder, "article.html").writeText("<html><script>var story = {inputcontent};</script></html>")
        // Runs the sync in-process: the service is created and given one start command that
        // carries the manual-refresh extra.
        Robolectric.buildService(FeedsService::class.java, Intent().putExtra("EXTRA_REFRESH_IS_MANUAL", true)).create().startCommand(0, 1)
        // the first sync of a test JVM can take long on a loaded machine
        waitFor(30000) { D.I().nbcModelStore.storiesForSectionid("cover").toBlocking().first().size == 5 }

        splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Home is built from the intent the splash started, so it opens with whatever the splash
        // passed on.
        homeScreen = Robolectric.buildActivity(NewsTabbedActivity::class.java, shadowOf(splash.get()).nextStartedActivity).setup()
        home = homeScreen.get()
        // A cover title on screen shows that the first front has rendered before any test step
        // runs.
        waitFor { texts(home.window.decorView).contains("Council votes on new park") }
    }

    @After
    fun stop() {
        server.close()
        // a debug build's screens set a process-wide policy that kills the process on a leaked database object;
        // the JVM runs later tests, so the policy ends with the test
        android.os.StrictMode.setVmPolicy(android.os.StrictMode.VmPolicy.LAX)
    }

    /**
     * Polls condition until it is true and fails with IllegalStateException "timed out" once ms
     * have passed. Each round advances the paused main looper's clock by 100 ms, running the tasks
     * that fall due, and sleeps 20 ms of real time so background threads can progress. A condition
     * that is already true returns without idling.
     */
    private fun waitFor(ms: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * Collects TextView texts depth-first in child order, so a text's index reflects its place in
     * the layout; the splash test relies on the section label coming just before its title.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the first view that matches, searching depth-first with the root included. The cast
     * to T is unchecked, so the predicate has to test the type itself.
     */
    private fun <T : View> find(view: View, match: (View) -> Boolean): T? = when {
        match(view) -> view as T
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find<T>(view.getChildAt(it), match) }.firstOrNull()
        else -> null
    }

    /**
     * Finds the TextView whose text equals title exactly and clicks the nearest ancestor, itself
     * included, that has a click listener. A missing title fails at !!, and climbing past the
     * decor view fails at the cast, because the decor view's parent is not a View.
     */
    private fun tap(title: String, root: View = home.window.decorView) {
        var view = find<View>(root) { it is TextView && it.text.toString() == title }!!
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /**
     * Waits for the next started intent and removes it, so each call returns a later start.
     */
    private fun started(): Intent {
        waitFor { shadowOf(home).peekNextStartedActivity() != null }
        return shadowOf(home).nextStartedActivity
    }

    /**
     * The fragment in the content container, read again on each call because taps and deep links
     * replace it.
     */
    private fun content() = home.supportFragmentManager.findFragmentById(com.brarelia.newsappui.R.id.content_container)

    /** The story reader that opened: waits until its page's data holds [shown], and gives that data. */
    private fun readerPageData(shown: String): String {
        waitFor { content() is SectionReaderFragment }
        // A lambda, so each call finds the visible WebView in the current fragment's view again
        // instead of holding the first one found.
        val page = { find<WebView>(content()!!.view!!) { it is WebView && it.isShown } }
        // Waits until the data of the WebView's last loadDataWithBaseURL contains shown; null data
        // keeps it waiting.
        waitFor { shadowOf(page()).lastLoadDataWithBaseURL?.data?.contains(shown) == true }
        return shadowOf(page()).lastLoadDataWithBaseURL.data
    }

    @Test
    fun splashOpensTheTabbedHomeWithTheCoverStories() {
        val shown = texts(home.window.decorView)
        assertTrue(shown.containsAll(listOf("Home", "In Depth", "Sections", "Shows", "Storm moves up the coast")))
        // The text just before the title is its section, "Weather" in the feed, shown in upper
        // case.
        assertEquals("WEATHER", shown[shown.indexOf("Storm moves up the coast") - 1])
    }

    @Test
    fun tappingAStoryOpensItInTheReader() {
        tap("Storm moves up the coast")
        assertTrue(readerPageData("Rain by noon.").contains("\"title\":\"Storm moves up the coast\""))
    }

    @Test
    fun aStorysUpperCaseScriptTagsAreRenamedInItsPage() {
        // Overwrites item s1 with content that ends in upper-case SCRIPT tags;
        // toBlocking().first() waits for the store to finish before the tap.
        D.I().nbcModelStore.storeCompleteNewsItems(listOf(D.I().objectMapper.readValue("""{"id": "$site/s1", "type": "Entry", "title": "Storm moves up the coast",
            "section": "Weather", "content": "<p>Rain by noon.</p><SCRIPT src=embed.js></SCRIPT>"}""", NewsItemResponse.Entry::class.java))).toBlocking().first()
        tap("Storm moves up the coast")
        // The page data must not contain "SCRIPT" anywhere, whether in a tag or in text.
        assertFalse(readerPageData("Rain by noon.").contains("SCRIPT"))
    }

    @Test
    fun aStoryLinkOpensTheStoryInTheReader() {
        // the splash hands a link on to the main screen as its "id" (SplashTest)
        home = Robolectric.buildActivity(NewsTabbedActivity::class.java, Intent(home.intent).putExtra("id", "$site/s1")).setup().get()
        // Building home with only the id extra opens the story's reader, without any tap.
        readerPageData("Rain by noon.")
    }

    @Test
    fun aStoryPagesPushPromoOpensTheNotificationSettingsOnItsTopic() {
        home = Robolectric.buildActivity(NewsTabbedActivity::class.java, Intent(home.intent).putExtra("id", "$site/s1")).setup().get()
        waitFor { content() is SectionReaderFragment }
        val page = find<WebView>(content()!!.view!!) { it is WebView && it.isShown }!!
        // the page's script calls the bridge off the main thread, as the device's bridge does
        thread { (shadowOf(page).getJavascriptInterface("StoryJSInterface") as StoryJSInterface).pushPromo("breaking") }.join()
        val settings = started()
        assertEquals(SettingsActivity::class.java.name, settings.component?.className)
        // breaking is the tag defined under pushNotifications.defaultTags in the seeded config.
        assertEquals("breaking", settings.getStringExtra("targetItem"))
    }

    @Test
    fun tappingASlideshowOpensItsSlides() {
        tap("Harbor lights in pictures")
        // Robolectric records started activities but doesn't launch them, so the slideshow is
        // built from the captured intent.
        val slides = Robolectric.buildActivity(SlideShowActivity::class.java, started()).setup().get()
        waitFor { texts(slides.window.decorView).contains("Boats at dusk") }
        assertTrue(texts(slides.window.decorView).contains("The old pier"))
    }

    @Test
    fun tappingAnImageOpensTheImageViewer() {
        tap("Photo of the day")
        val image = Robolectric.buildActivity(ImageActivity::class.java, started()).setup().get()
        waitFor { texts(image.window.decorView).contains("Fog over the bay") }
    }

    @Test
    fun tappingAVideoPlaysItAfterItsPreroll() {
        // the first video of a day skips its preroll; a day already seen rolls it
        D.I().sharedPreferences.edit().putInt("lastplaybackdate", java.util.Calendar.getInstance(java.util.Locale.US).get(java.util.Calendar.DAY_OF_YEAR)).commit()
        tap("Evening report")
        // Looked up by tag on each call, because the player fragment appears only after the tap.
        val player = { home.supportFragmentManager.findFragmentByTag("videoPlayer") as VideoPlayerFragment? }
        val video = { player()?.view?.let { find<EMVideoView>(it) { v -> v is EMVideoView && v.videoUri != null } } }
        waitFor { video()?.isPlaying == true }
        // hasRolled on the ad view's manager shows that the preroll ran before the content played.
        assertTrue(player()!!.view!!.findViewById<FreewheelAdView>(com.brarelia.newsappui.R.id.ad).adManager!!.hasRolled)
        // Only the path is compared, because the host carries the port of this test's server.
        assertEquals("/video/v1.mp4", video()!!.videoUri.path)
    }

    @Test
    fun searchingShowsTheMatchingStoriesAsAFront() {
        shadowOf(home).clickMenuItem(com.brarelia.newsappui.R.id.menu_search)
        find<EditText>(home.window.decorView) { it.id == com.brarelia.newsappui.R.id.search_field }!!.setText("council")
        // Waits for a front that reports the section id XXXsearch and that also shows the matching
        // title, so the check below reads the results rather than an empty front.
        waitFor { (content() as? FrontFragment)?.primarySectionId == "XXXsearch" && texts(content()!!.view!!).contains("Council votes on new park") }
        assertFalse(texts(content()!!.view!!).contains("Storm moves up the coast"))
    }

    @Test
    fun theLiveTickersButtonOpensTheFirstStoryOfItsUpdatedFeed() {
        val feeds = File(folder, "feeds")
        // "]}" occurs once in config.json, at its end, so the replace appends a third section,
        // livevideo, to the entries list.
        File(feeds, "config.json").writeText(File(feeds, "config.json").readText().replace("]}", """,
            {"id": "livevideo", "type": "Section", "title": "Live", "priority": 2, "feedURLTemplate": "http://localhost:${server.port}/feeds/livevideo.json"}]}"""))
        // Rewrites livevideo.json with the given entries and runs a manual sync, as setup does,
        // without waiting; callers then wait on the store or on the screen.
        val sync = { entries: String ->
            File(feeds, "livevideo.json").writeText("""{"entries": [$entries]}""")
            Robolectric.buildService(FeedsService::class.java, Intent().putExtra("EXTRA_REFRESH_IS_MANUAL", true)).create().startCommand(0, 1)
        }
        val polls = """{"id": "$site/l1", "type": "Entry", "title": "Polls open", "content": "<p>Lines are short.</p>"}"""
        sync(polls)
        waitFor { D.I().nbcModelStore.storiesForSectionid("livevideo").toBlocking().first().size == 1 }
        // readerForUpdating merges the flag into the existing config object and leaves the seeded
        // endpoints in place.
        D.I().objectMapper.readerForUpdating(D.I().appConfig.config).readValue<ApplicationConfiguration.Config>("""{"featureConfigAndroid": {"livevideomarquee": {"enabled": true}}}""")
        // A new home is built so that it reads the flag turned on just above.
        home = Robolectric.buildActivity(NewsTabbedActivity::class.java, home.intent).setup().get()
        // A ticker row shows the title followed by two spaces and a bullet.
        waitFor { texts(home.window.decorView).contains("Polls open  \u2022") }

        // the feed changes while the ticker shows: its rows and its button follow
        sync("""{"id": "$site/l2", "type": "Entry", "title": "Counting begins", "content": "<p>First results by nine.</p>"}, $polls""")
        // The new first entry appearing shows that the ticker refreshed after the second sync.
        waitFor { texts(home.window.decorView).contains("Counting begins  \u2022") }
        find<View>(home.window.decorView) { it.id == R.id.live_ticker_button && it.isShown }!!.performClick()
        // The test waits for any title and then checks that it is Counting begins, which shows the
        // button opened the first story of the updated feed rather than the earlier Polls open.
        assertTrue(readerPageData("\"title\":\"").contains("\"title\":\"Counting begins\""))
    }

    @Test
    fun aMultiFrontsWebMarqueeIsDestroyedWhenTheFrontComesBackAndIsReloaded() {
        // Turns on the results marquee, with a widget page served from this test's server.
        D.I().objectMapper.readerForUpdating(D.I().appConfig.config).readValue<ApplicationConfiguration.Config>("""{"featureConfigAndroid":
            {"resultsmarquee": {"enabled": true, "widgetUrl": "http://localhost:${server.port}/widget.html"}}}""")
        // the In Depth group's multi-front, as a multi-feed parent of that group opens it
        val front = NewsMultiFrontFragment("storm", "TOP STORYLINES", "In Depth", 6, false)
        // commitNow attaches the fragment synchronously, so front.view exists for the lookups
        // below.
        home.supportFragmentManager.beginTransaction().replace(com.brarelia.newsappui.R.id.content_container, front).commitNow()
        val marquee = { find<WebView>(front.view!!) { it is WebView } }
        waitFor { marquee() != null && texts(front.view!!).contains("Rivers crest downstream") }
        val first = marquee()!!
        // Pausing, stopping, starting and resuming the home sends the front through the same
        // lifecycle steps it would take if the user left and came back.
        homeScreen.pause().stop().start().resume()
        waitFor { marquee().let { it != null && it !== first } }
        assertTrue(shadowOf(first).wasDestroyCalled())
    }

    @Test
    fun theDrawerOpensTheAboutSettings() {
        tap("About")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, started()).setup().get()
        waitFor { texts(settings.window.decorView).containsAll(listOf("Privacy policy", "Terms of service")) }
    }

    @Test
    fun aPushedStoryIsLoadedByTheLoaderServiceAndOpensOnTap() {
        val story = "$site/p1"
        // The file name is the getByURLEndpointTemplate query with the story URL filled in, '?'
        // written as '@' and each '/' as '_'; the lookup for this story is answered from this
        // file.
        File(folder, "lookup@url=${story.replace('/', '_')}").writeText("""{"entries": [{"id": "$story", "type": "Entry", "title": "Bridge reopens"}]}""")
        val message = PushMessage(Bundle().apply { putString("url", story); putString(PushMessage.EXTRA_ALERT, "Bridge reopens") })
        // the push SDK calls the receiver back when a notification is posted and when it is opened
        val receiver = object : PushReceiver() {
            fun posted() = onPushReceived(home, message, true)
            fun opened() = onNotificationOpened(home, NotificationInfo(message, 1))
        }
        receiver.posted()
        // Drains started services until it reaches the loader's intent. The sequence ends at null,
        // so first() throws NoSuchElementException if the receiver started no loader.
        val loader = generateSequence { shadowOf(home.application).nextStartedService }
                .first { it.component?.className == MobileNotificationLoaderService::class.java.name }
        // The loader runs in-process from that same intent, extras included.
        Robolectric.buildService(MobileNotificationLoaderService::class.java, loader).create().startCommand(0, 1)
        waitFor { D.I().nbcModelStore.newsItemById(story).toBlocking().first()?.title == "Bridge reopens" }

        receiver.opened()
        // Opening the notification starts an activity that carries the story URL as its id.
        assertEquals(story, started().getStringExtra("id"))
    }

    @Test
    fun notificationSettingsSubscribeATagAndTurnOffQuietTime() {
        // the push SDK's state outlives a test: start from no tags and quiet time on
        val push = UAirship.shared().pushManager.apply { tags = emptySet(); isQuietTimeEnabled = true }
        ActivityStarter.startNotificationSettings(home)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, started()).setup().get()
        waitFor { texts(settings.window.decorView).containsAll(listOf("Quiet time", "Breaking News")) }

        tap("Breaking News", settings.window.decorView)
        tap("Quiet time", settings.window.decorView)
        // Both taps took effect: the breaking tag is now set and quiet time is off.
        waitFor { push.tags.contains("breaking") && !push.isQuietTimeEnabled }
    }

    @Test
    fun theCoverWidgetListsTheCoverStoriesAndATapOpensOne() {
        val widgets = AppWidgetManager.getInstance(home)
        // Registers a cover widget with the given layout and returns the id that the service's
        // intent needs.
        val id = shadowOf(widgets).createWidget(HomeScreenWidgetCover::class.java, com.brarelia.newsappui.R.layout.app_widget_1)
        val rows = Robolectric.buildService(HomeScreenWidgetService::class.java).create().get()
                .onGetViewFactory(Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        // Loads the rows before count is read.
        rows.onDataSetChanged()
        assertEquals(5, rows.count)
        // RemoteViews.apply inflates the first row into a throwaway FrameLayout parent, so its
        // TextViews can be read.
        val first = rows.getViewAt(0).apply(home, FrameLayout(home))
        assertEquals("Storm moves up the coast", first.findViewById<TextView>(com.brarelia.newsappui.R.id.titleBig).text.toString())

        // a tap on a row comes back to the widget with the row's story id
        HomeScreenWidgetCover().onReceive(home, Intent("com.renravel.msnbc.MAIN_ACTIVITY_ACTION").putExtra("id", "$site/s1"))
        val main = started()
        assertEquals(home.packageName + ".oldphone.MAIN", main.action)
        assertEquals("$site/s1", main.getStringExtra("id"))
    }

    @Test
    fun theHeroWidgetsTapOpensItsStory() {
        // The hero widget's broadcast carries the story id in its extra, and the activity started
        // from it receives that id as its id extra.
        BronzeWidgetBroadcastReceiver().onReceive(home, Intent().putExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA", "$site/s2"))
        assertEquals("$site/s2", started().getStringExtra("id"))
    }

    /** The In Depth tab's storyline story, tapped. */
    private fun openTheInDepthStory() {
        var tab = find<View>(home.window.decorView) { it is TextView && it.text.toString() == "In Depth" }!!
        // Climbs to the nearest clickable ancestor, itself included, instead of looking for a
        // click listener as tap() does.
        while (!tab.isClickable) tab = tab.parent as View
        tab.performClick()
        waitFor { texts(home.window.decorView).contains("Rivers crest downstream") }
        tap("Rivers crest downstream")
    }

    @Test
    fun aStorylineStoryOpensInTheStorylineReader() {
        openTheInDepthStory()
        waitFor { content() is StorylineReaderFragment }
        // storm is both the section id and the storyline value of the storm entries.
        assertEquals("storm", (content() as StorylineReaderFragment).sectionId)
    }

    @Test
    fun aStorylinePagePausedAndResumedBeforeItsStoryLoadsPeeksEachStoryOnce() {
        openTheInDepthStory()
        waitFor { find<PeekStoryView>(home.window.decorView) { it is PeekStoryView } != null }
        val page = find<PeekStoryView>(home.window.decorView) { it is PeekStoryView }!!
        // Reads PeekStoryView's private storylineItems field by reflection.
        val items = PeekStoryView::class.java.getDeclaredField("storylineItems").apply { isAccessible = true }
        fun titles() = (items.get(page) as List<*>).map { (it as NewsItem).title }
        waitFor { titles().size == 2 }
        // the test's web view never finishes the page, so the story is still loading when the home comes back
        homeScreen.pause().resume()
        // Twenty rounds of 100 ms of looper time and 20 ms of sleep give any duplicate peeks
        // queued by the resume the time they need to run.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        // Exactly the two storm titles, each present once; the list is sorted because its order is
        // not under test.
        assertEquals(listOf("Cleanup begins", "Rivers crest downstream"), titles().sorted())
    }

    @Test
    fun aDebugBuildsDrawerOpensTheDebugSettingsWhichResetTheDatabase() {
        // the earlier tests' leftovers in this JVM (their apps' open cursors) are finalized first: a debuggable build's
        // StrictMode policy ends the process, here the whole test JVM, on a leaked database object finalized after it is set
        repeat(2) { System.gc(); System.runFinalization() }
        // the drawer offers the debug screen only in a debuggable build
        shadowOf(home.packageManager).getInternalMutablePackageInfo(home.packageName).applicationInfo.flags += ApplicationInfo.FLAG_DEBUGGABLE
        // Rebuilt after the flag is set, so the drawer reads the debuggable build and offers
        // Debug.
        home = Robolectric.buildActivity(NewsTabbedActivity::class.java, home.intent).setup().get()
        tap("Debug")
        val debug = Robolectric.buildActivity(SettingsActivity::class.java, started()).setup().get()
        waitFor { texts(debug.window.decorView).containsAll(listOf("Reset ETags cache", "Push tags", "Enable debug ads")) }

        tap("Reset database", debug.window.decorView)
        // The toast confirms the reset, and the next wait shows that the synced cover stories are
        // gone from the store.
        waitFor { ShadowToast.getTextOfLatestToast() == "Database cleared" }
        waitFor { D.I().nbcModelStore.storiesForSectionid("cover").toBlocking().first().isEmpty() }
    }

    /** What the analytics components report on the app's bus after each hit they send. */
    class Heard {
        /**
         * synchronizedList puts each addition and each of the test's reads behind one lock.
         */
        val messages = java.util.Collections.synchronizedList(mutableListOf<String>())
        /**
         * Keeps only the message from each DebugHelper.MessageEvent delivered while the object is
         * registered on D.I().eventBus.
         */
        fun onEvent(event: DebugHelper.MessageEvent) { messages += event.message }
    }

    @Test
    fun switchingTabsTracksThePageWithBothAnalyticsServices() {
        // Registered before the tab click, so no hit sent by the switch is missed.
        val heard = Heard().also { D.I().eventBus.register(it) }
        var tab = find<View>(home.window.decorView) { it is TextView && it.text.toString() == "In Depth" }!!
        while (!tab.isClickable) tab = tab.parent as View
        tab.performClick()
        // Both analytics prefixes must report a page name ending in :tab:In-Depth, which is the
        // tab title with its space replaced by a hyphen.
        waitFor { heard.messages.any { it.startsWith("GA trackPage - ") && it.endsWith(":tab:In-Depth") } &&
                heard.messages.any { it.startsWith("Adobe trackPage - ") && it.endsWith(":tab:In-Depth") } }
        // Unregistered so that this listener doesn't collect messages during later tests.
        D.I().eventBus.unregister(heard)
    }

    @Test
    fun theFeedSyncAlarmRepeatsAtTheConfiguredIntervalInUseAndThreeTimesSlowerInTheBackground() {
        val alarms = shadowOf(home.getSystemService(AlarmManager::class.java))
        // The one alarm whose pending intent targets NewsFeedsService; single() fails if there are
        // none or more than one.
        val alarm = { alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.component?.className == NewsFeedsService::class.java.name } }
        val interval = { alarm().intervalMs }
        assertEquals(300_000L, interval())
        // the service the alarm wakes is one the app declares
        assertNotNull(home.packageManager.resolveService(shadowOf(alarm().operation).savedIntent, 0))
        // Stopping both activities puts the app in the background, and the interval becomes 900000
        // ms, three times 300000.
        splash.pause().stop()
        homeScreen.pause().stop()
        assertEquals(900_000L, interval())
    }

    @Test
    @Config(shadows = [PageWebView::class]) // the start's web view, which tells its client that a page started and finished
    fun aStoryPagesImageOpensTheImageViewer() {
        // the story's media, as a feed sync stores it
        D.I().nbcModelStore.storeCompleteNewsItems(listOf(D.I().objectMapper.readValue("""{"id": "$site/s1", "type": "Entry", "title": "Storm moves up the coast",
            "section": "Weather", "content": "<p>Rain by noon.</p>", "mediaList": [{"id": "$site/s1/i1", "type": "Image", "caption": "Clouds over the bay",
            "url": "http://localhost:${server.port}/img/4.png"}]}""", NewsItemResponse.Entry::class.java))).toBlocking().first()
        home = Robolectric.buildActivity(NewsTabbedActivity::class.java, Intent(home.intent).putExtra("id", "$site/s1")).setup().get()
        waitFor { content() is SectionReaderFragment }
        val page = find<WebView>(content()!!.view!!) { it is WebView && it.isShown }!!
        waitFor { shadowOf(page).lastLoadDataWithBaseURL?.data?.contains("Rain by noon.") == true }
        // Runs every queued main-looper task, such as the page callbacks from PageWebView, before
        // the bridge is called.
        shadowOf(Looper.getMainLooper()).idle()
        // the page's script names the image, off the main thread as the device's bridge calls it
        thread { (shadowOf(page).getJavascriptInterface("StoryJSInterface") as StoryJSInterface).viewImage("$site/s1/i1") }.join()
        // The image viewer is built from the intent that the bridge call started, and it shows the
        // caption of image i1 stored above.
        val image = Robolectric.buildActivity(ImageActivity::class.java, started()).setup().get()
        waitFor { texts(image.window.decorView).contains("Clouds over the bay") }
    }
}
