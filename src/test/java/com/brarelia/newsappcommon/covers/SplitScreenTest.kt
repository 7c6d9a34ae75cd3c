/*
 * Starts SplitScreenActivity from the tablet main action on an xlarge landscape screen and checks
 * that its cover control lists both stories of the cover feed. start serves the top index and a
 * two-story cover feed before any activity exists. The test then creates the shell, loads the
 * feeds, calls onModelLoadComplete itself, and runs the main looper for 3 s so the shell can fill
 * the cover control.
 */
package com.brarelia.newsappcommon.covers

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarelia.newsappcommon.activities.SplitScreenActivity
import com.brarelia.newsappcommon.model.JavaModelFeeds
import com.brarelia.newsappcommon.model.JavaModelTestApp
import com.brarelia.newsappcommon.model.ModelLoader
import com.brarelia.newsappcommon.model.data.DataHelpers
import com.brarelia.newsappcommon.utils.GlobalVals
import com.brarelia.newsappcommon.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The older tablet shell, opened by the tablet main action on a large screen, shows the cover's stories in its cover control. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JavaModelTestApp::class, qualifiers = "xlarge-land")
class SplitScreenTest {
    /**
     * Holds the reset model and its server, which stop closes after each test.
     */
    private lateinit var feeds: JavaModelFeeds

    @Before
    fun start() {
        feeds = JavaModelFeeds()
        feeds.serve(GlobalVals.URL_FEED_TOP_INDEX, """{"entries": [{"id": "cover", "type": "Section", "title": "Top Stories", "priority": "1"}]}""")
        feeds.serve(ModelLoader.constructSectionFeedUrl("cover"), """{"id": "cover", "updated": "2024-05-01T10:00:00Z", "entries": [
            {"id": "https://newsapp.example/news/s1", "type": "Entry", "title": "Storm moves up the coast"},
            {"id": "https://newsapp.example/news/s2", "type": "Entry", "title": "Bridge reopens"}]}""")
    }

    @After
    fun stop() = feeds.server.close()

    /**
     * Runs the main-looper tasks that fall due within ms milliseconds of simulated time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Gathers the text of every TextView under v in child order, including hidden and empty ones;
     * the check uses containsAll, so extra texts do not matter.
     */
    private fun texts(v: View): List<String> = when {
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun tabletActionOpensTheSplitScreenWithTheCoverStories() {
        val shell = Robolectric.buildActivity(SplitScreenActivity::class.java, Intent("com.cylara.activities.MAIN_TABLET")).setup().get()
        // The load runs after the shell is created, so the shell must pick up the stories when
        // told that the load is done.
        feeds.load()
        // the load's broadcast would reach this callback on a device
        shell.onModelLoadComplete("cover", DataHelpers.toNewsItemId("cover"), null)
        // Gives the shell 3 s of looper time to build its cover control.
        idle(3000)

        val cover = texts(shell.findViewById(R.id.coverControl))
        assertTrue(cover.toString(), cover.containsAll(listOf("Storm moves up the coast", "Bridge reopens")))
    }
}
