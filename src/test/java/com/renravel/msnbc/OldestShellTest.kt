/*
 * Drives the tabbed shell activity under Robolectric against feeds served by JavaModelFeeds. It
 * checks that the cover pager lists the served stories, the four tabs are labelled and steer the
 * pager, the up button's drawer leads to settings, the script bridge opens the slideshow, and a
 * tapped story loads its page. Every test builds the activity from the same main-phone intent. It
 * then advances the paused main looper with idle or frames so posted work and animations run
 * before it asserts.
 */
package com.renravel.msnbc

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v4.widget.DrawerLayout
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarelia.newsappcommon.activities.SettingsActivity
import com.brarelia.newsappcommon.activities.SlideShowActivity
import com.brarelia.newsappcommon.model.FeedsService
import com.brarelia.newsappcommon.model.JavaModelFeeds
import com.brarelia.newsappcommon.model.JavaModelTestApp
import com.brarelia.newsappcommon.model.ModelLoader
import com.brarelia.newsappcommon.utils.GlobalVals
import com.brarelia.newsappcommon.views.NBCTabHost
import com.brarelia.newsappcommon.web.NBCWebView
import com.brarelia.newsappcommon.web.StoryJSInterface
import com.renravel.msnbc.activities.TabbedMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowTabHost
import start.OuterContextReceivers
import java.io.File
import java.net.URI
import java.time.Duration

/** The oldest shell: the tabbed cover, opened by the main action, shows the cover feed's stories under its tabs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JavaModelTestApp::class, qualifiers = "w360dp-h640dp", shadows = [OuterContextReceivers::class])
class OldestShellTest {
    private lateinit var feeds: JavaModelFeeds

    @Before
    fun start() {
        // each activity gets a context of its own, as on a device: the model's broadcasts reach the shell (OuterContextReceivers)
        System.setProperty("robolectric.createActivityContexts", "true")
        feeds = JavaModelFeeds()
        // The index names one section, cover, and that section's feed is registered under the URL
        // ModelLoader.constructSectionFeedUrl builds for the same id, so the two must agree for
        // the stories to be found.
        feeds.serve(GlobalVals.URL_FEED_TOP_INDEX, """{"entries": [{"id": "cover", "type": "Section", "title": "Top Stories", "priority": "1"}]}""")
        feeds.serve(ModelLoader.constructSectionFeedUrl("cover"), """{"id": "cover", "updated": "2024-05-01T10:00:00Z", "entries": [
            {"id": "https://newsapp.example/news/s1", "type": "Entry", "title": "Storm moves up the coast", "content": "<p>Rain by noon.</p><SCRIPT src=embed.js></SCRIPT>"},
            {"id": "https://newsapp.example/news/s2", "type": "Entry", "title": "Bridge reopens"}]}""")
    }

    @After
    fun stop() {
        feeds.server.close()
        System.clearProperty("robolectric.createActivityContexts")
    }

    /**
     * Advances the paused main looper's clock by ms and runs each task that falls due in that
     * span; without it posted work never runs in these tests.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Collects the text of every TextView under v depth-first in child order, testing TextView
     * before ViewGroup; any other leaf adds nothing, so a group holding TextView A and a group
     * with B gives [A, B].
     */
    private fun texts(v: View): List<String> = when {
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun mainActionOpensTheTabbedCoverWithTheCoverStories() {
        val shell = Robolectric.buildActivity(TabbedMainActivity::class.java, Intent("com.cylara.activities.MAIN_PHONE")).setup().get()
        // opening, the shell starts the Java model's feed service (which the system then runs)
        assertTrue(generateSequence { shadowOf(shell.application).nextStartedService }.any { it.component?.className == FeedsService::class.java.name })
        feeds.load()
        idle(3000)

        val cover = texts(shell.findViewById(R.id.cover_pager))
        assertTrue(cover.containsAll(listOf("Storm moves up the coast", "Bridge reopens")))

        // Robolectric's TabHost keeps the specs itself and hangs each indicator on the host, not on the TabWidget
        val tabHost = shell.findViewById<NBCTabHost>(R.id.cover_tab_host)
        val specs = Shadow.extract<ShadowTabHost>(tabHost)
        // The tags are the strings 0 to 3, and single() fails the test unless each indicator holds
        // exactly one TextView.
        assertEquals(listOf("HOME", shell.getString(R.string.in_depth), "SECTIONS", "SHOWS"),
            (0..3).map { texts(Shadow.extract<ShadowTabHost.ShadowTabSpec>(specs.getSpecByTag("$it")).indicatorAsView).single() })
        tabHost.currentTab = 1
        assertEquals(1, shell.findViewById<ViewPager>(R.id.cover_pager).currentItem)
    }

    /**
     * Pre-order depth-first search that checks v before its children; the lazy sequence stops at
     * the first match, and the result is null when nothing matches.
     */
    private fun find(v: View, test: (View) -> Boolean): View? = if (test(v)) v else
        (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it), test) }.firstOrNull() }

    /**
     * Each of n rounds advances the looper 16 ms, draws the whole window onto a bitmap of the
     * configured 360 by 640 size, then sleeps 10 ms of real time, so 40 rounds give 640 ms of
     * looper time.
     */
    private fun frames(shell: TabbedMainActivity, n: Int) {
        val frame = Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888))
        repeat(n) { idle(16); shell.window.decorView.draw(frame); Thread.sleep(10) }
    }

    @Test
    fun theUpButtonOpensTheDrawerWhoseSettingsOpenTheSettings() {
        val shell = Robolectric.buildActivity(TabbedMainActivity::class.java, Intent("com.cylara.activities.MAIN_PHONE")).setup().get()
        shell.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        frames(shell, 40) // the drawer slides in as frames are drawn
        assertTrue(shell.findViewById<DrawerLayout>(com.brarelia.newsappcommon.R.id.drawerLayout).isDrawerOpen(shell.findViewById<View>(com.brarelia.newsappcommon.R.id.left_drawer)))

        // The click goes to the label's parent, the row around the text; !! fails the test if no
        // SETTINGS label exists.
        find(shell.findViewById(R.id.settings_item)) { it is TextView && it.text.toString() == "SETTINGS" }!!.let { (it.parent as View).performClick() }
        assertEquals(SettingsActivity::class.java.name, shadowOf(shell).nextStartedActivity.component!!.className)
    }

    /** A story page's slideshow (the page's script bridge, which the story's web view registers on the shell) opens the slideshow screen. */
    @Test
    fun theStoryPagesSlideshowOpensTheSlideshow() {
        val shell = Robolectric.buildActivity(TabbedMainActivity::class.java, Intent("com.cylara.activities.MAIN_PHONE")).setup().get()
        // The bridge is called directly, as the page's script would; idle then runs whatever the
        // call posted.
        StoryJSInterface(shell).viewSlideshow("https://newsapp.example/news/g1")
        idle(100)
        assertEquals(SlideShowActivity::class.java.name, shadowOf(shell).nextStartedActivity.component!!.className)
    }

    @Test
    fun aTappedStoryShowsItsPageFromTheArticleTemplate() {
        File("data/oldphone/android/15.0.1/0/assets").copyTo(File(feeds.folder, URI(GlobalVals.URL_WEB_ASSETS).path))
        val shell = Robolectric.buildActivity(TabbedMainActivity::class.java, Intent("com.cylara.activities.MAIN_PHONE")).setup().get()
        feeds.load()
        idle(3000)

        val row = find(shell.findViewById(R.id.cover_pager)) { it is TextView && it.text.toString() == "Storm moves up the coast" }!!
        // a finger's tap on the story's tile
        val at = IntArray(2).also { row.getLocationInWindow(it) }.let { floatArrayOf(it[0] + row.width / 2f, it[1] + row.height / 2f) }
        // Down then up at the row's centre in window coordinates, dispatched from the decor view
        // so the view tree routes it as a real touch.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            shell.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, at[0], at[1], 0)); idle(50)
        }
        // Returns the last loadDataWithBaseURL call on the first NBCWebView that has had one, or
        // null while none has.
        val page = { (find(shell.window.decorView) { it is NBCWebView && shadowOf(it).lastLoadDataWithBaseURL != null } as NBCWebView?)?.let { shadowOf(it).lastLoadDataWithBaseURL } }
        // Polls for up to ten seconds of wall-clock time, five frames per round, until the page
        // has been loaded.
        val end = System.currentTimeMillis() + 10000
        while (page() == null && System.currentTimeMillis() < end) frames(shell, 5)
        assertEquals("https://newsapp.example/news/s1", page()!!.baseUrl)
        assertTrue(page()!!.data.contains("<h1 id=\"title\"></h1>") && page()!!.data.contains("\"title\":\"Storm moves up the coast\""))
        // the story's own script tags are renamed whatever their case, so they stay inside the page's script
        assertTrue(page()!!.data.contains("Rain by noon.") && !page()!!.data.contains("SCRIPT"))
    }
}
