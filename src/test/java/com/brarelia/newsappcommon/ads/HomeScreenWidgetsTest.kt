/*
 * Checks the cover and video home-screen widgets against the feed that syncCoverFeed serves and
 * loads before each test. syncFeeds keeps the returned server so that stop can close it
 * afterwards. row asks HomeScreenWidgetService for the factory of one widget type and inflates a
 * single row of it, the way a stack view's host would. The test first checks that each widget's
 * layout holds a stack view, then reads titles, the section, the video icon and the count from
 * rows.
 */
package com.brarelia.newsappcommon.ads

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.model.JavaModelTestApp
import com.brarelia.newsappcommon.widget.HomeScreenWidgetCover
import com.brarelia.newsappcommon.widget.HomeScreenWidgetService
import com.brarelia.newsappcommon.widget.HomeScreenWidgetVideos
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer

/** The oldest generation's home-screen widgets: cover stories and videos from the Java model the feed service fills. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JavaModelTestApp::class)
class HomeScreenWidgetsTest {
    private lateinit var server: StandInServer

    @Before
    fun syncFeeds() {
        // Each test gets a new server and a reset model, because syncCoverFeed builds a new
        // JavaModelFeeds on every call.
        server = syncCoverFeed()
    }

    @After
    fun stop() = server.close()

    /** The stack's row as the widget host shows it: the service's factory for that widget type, row [position]. */
    private fun row(widgetType: String, position: Int): View {
        val app = RuntimeEnvironment.getApplication()
        // The WidgetType extra picks which factory the service returns; the values used here are
        // the widget classes' simple names.
        val adapterIntent = Intent(app, HomeScreenWidgetService::class.java).putExtra("WidgetType", widgetType)
        // Intent matching ignores extras, so giving the intent its own URI form as data makes two
        // intents that differ only in WidgetType compare as different.
        adapterIntent.data = Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME))
        val factory = Robolectric.setupService(HomeScreenWidgetService::class.java).onGetViewFactory(adapterIntent)
        // getViewAt returns RemoteViews, and apply inflates them against a throwaway FrameLayout
        // so that findViewById works on the result.
        return factory.getViewAt(position).apply(app, FrameLayout(app))
    }

    @Test
    fun coverAndVideoWidgetsShowTheSyncedStories() {
        val app = RuntimeEnvironment.getApplication()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // Both widget classes are created with the same layout; createWidget returns the widget id
        // that getViewFor takes.
        val cover = widgets.createWidget(HomeScreenWidgetCover::class.java, com.brarelia.newsappui.R.layout.app_widget_1)
        val videos = widgets.createWidget(HomeScreenWidgetVideos::class.java, com.brarelia.newsappui.R.layout.app_widget_1)
        assertNotNull(widgets.getViewFor(cover).findViewById(com.brarelia.newsappui.R.id.stackView))
        assertNotNull(widgets.getViewFor(videos).findViewById(com.brarelia.newsappui.R.id.stackView))

        // Rows follow the feed's order, so row 0 of the cover is the story and row 1 is the video.
        val story = row("HomeScreenWidgetCover", 0)
        assertEquals("Storm moves up the coast", story.findViewById<TextView>(R.id.titleBig).text.toString())
        assertEquals("Top Stories", story.findViewById<TextView>(R.id.sectionTitle).text.toString())
        assertEquals(View.VISIBLE, row("HomeScreenWidgetCover", 1).findViewById<View>(R.id.videoTypeIcon).visibility)

        val video = row("HomeScreenWidgetVideos", 0)
        assertEquals("Evening report", video.findViewById<TextView>(R.id.title).text.toString())
        // The count reads "1 of 1" because the synced feed holds exactly one video.
        assertEquals("1 of 1", video.findViewById<TextView>(R.id.count).text.toString())
    }
}
