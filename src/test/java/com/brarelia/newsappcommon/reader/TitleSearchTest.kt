/*
 * Checks the older NBCSearchView against titles stored by the feed loader. Before each test
 * JavaModelFeeds serves a top index naming one section and that section's feed of three stories,
 * then loads them into the model; after each test its server is closed. Typed text runs a search
 * through the activity's support LoaderManager, the listener's onSearchResultsLoaded marks that it
 * finished, and Model().cachedSearchResults then holds the hits. Tests wait for the callback by
 * turning the main looper and sleeping until it fires.
 */
package com.brarelia.newsappcommon.reader

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ViewSwitcher
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.listeners.NBCSearchListener
import com.brarelia.newsappcommon.model.JavaModelFeeds
import com.brarelia.newsappcommon.model.JavaModelTestApp
import com.brarelia.newsappcommon.model.Model
import com.brarelia.newsappcommon.model.ModelLoader
import com.brarelia.newsappcommon.utils.GlobalVals
import com.brarelia.newsappcommon.views.NBCSearchView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The oldest generation's search box: typed words search the titles the feed loader stored. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JavaModelTestApp::class)
class TitleSearchTest {
    /**
     * Recreated before each test, with a fresh server closed in stop().
     */
    private lateinit var feeds: JavaModelFeeds

    @Before
    fun loadFeeds() {
        feeds = JavaModelFeeds()
        // The section feed's url is built with constructSectionFeedUrl, so it matches the url the
        // loader asks for the cover section.
        feeds.serve(GlobalVals.URL_FEED_TOP_INDEX, """{"entries": [{"id": "cover", "type": "Section", "title": "Top Stories", "priority": "1"}]}""")
        // s1 and s3 hold storm, s2 and s3 hold park, so only s3 holds both words.
        feeds.serve(ModelLoader.constructSectionFeedUrl("cover"), """{"id": "cover", "updated": "2024-05-01T10:00:00Z", "entries": [
            {"id": "https://newsapp.example/news/s1", "type": "Entry", "title": "Storm moves up the coast"},
            {"id": "https://newsapp.example/news/s2", "type": "Entry", "title": "Council votes on new park"},
            {"id": "https://newsapp.example/news/s3", "type": "Entry", "title": "Storm damage on the park trails"}]}""")
        // Loads the served feeds into the model before any test types a query.
        feeds.load()
    }

    @After
    fun stop() = feeds.server.close()


    /**
     * Same polling as elsewhere: 100 ms of looper time and 20 ms of real sleep per round, failing
     * with "timed out" after ms of wall-clock time.
     */
    private fun waitFor(ms: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun typedWordsFindTheStoriesWhoseTitlesHoldThemAll() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // the action bar title the older screens show (ActionBarHelper) holds the search switcher
        val bar = LayoutInflater.from(activity).inflate(R.layout.action_title, null)
        activity.setContentView(bar)
        val overlay = View(activity)
        // The view gets the switcher from the bar, the overlay to show behind the box, and the
        // loader manager its search runs on.
        val search = NBCSearchView(bar.findViewById<ViewSwitcher>(R.id.searchContainer), overlay, activity.supportLoaderManager)
        var loaded: String? = null
        search.setSearchListener(object : NBCSearchListener {
            override fun onSearchBoxShown() {}
            override fun onSearchBoxHidden() {}
            override fun onSearchResultsLoaded(query: String) { loaded = query }
        })
        // Wired before any click so the buttons and overlay have their handlers.
        search.setupTouches()
        bar.findViewById<View>(R.id.search_init_button).performClick()
        assertEquals(true, search.isSearchShown)
        assertEquals(View.VISIBLE, overlay.visibility)

        // Matching ignores case and needs every word: "storm park" hits only s3, though s1 holds
        // storm and s2 holds park.
        bar.findViewById<EditText>(R.id.search_field).setText("storm park")
        waitFor { loaded != null }
        assertEquals("storm park", loaded)
        assertEquals(listOf("Storm damage on the park trails"), Model().cachedSearchResults.map { it.title })

        // a tap outside closes the box
        overlay.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertEquals(false, search.isSearchShown)
    }

    @Test
    fun resultsSurviveTheScreenComingBack() {
        // The controller is kept so the test can drive the activity's lifecycle later.
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val bar = LayoutInflater.from(screen.get()).inflate(R.layout.action_title, null)
        screen.get().setContentView(bar)
        val search = NBCSearchView(bar.findViewById<ViewSwitcher>(R.id.searchContainer), View(screen.get()), screen.get().supportLoaderManager)
        var loads = 0
        search.setSearchListener(object : NBCSearchListener {
            override fun onSearchBoxShown() {}
            override fun onSearchBoxHidden() {}
            override fun onSearchResultsLoaded(query: String) { loads++ }
        })
        search.setupTouches()
        // "storm" matches s1 and s3.
        bar.findViewById<EditText>(R.id.search_field).setText("storm")
        waitFor { loads == 1 }

        // the loader hands its kept cursor over again when the screen comes back
        screen.pause().stop().restart().start().resume()
        // The second load comes from the lifecycle alone, with no new typing.
        waitFor { loads == 2 }
        // Hits keep the feed's order, s1 before s3.
        assertEquals(listOf("Storm moves up the coast", "Storm damage on the park trails"), Model().cachedSearchResults.map { it.title })
    }
}
