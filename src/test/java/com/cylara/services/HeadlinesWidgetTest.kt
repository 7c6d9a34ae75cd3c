/*
 * Checks the home-screen headlines widget end to end. MainActivity is run once so the app's config
 * is in place, then Robolectric's shadow widget manager creates a widget. The widget service's
 * view factory for that widget id loads its data on a background thread. The test then checks the
 * heading in the widget's current views, the row count, the first row's text and the section id
 * stored for the widget.
 */
package com.cylara.services

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.media.MediaTestData
import com.cylara.widget.NBCWidgetProvider
import com.cylara.widget.NBCWidgetService
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The home-screen headlines widget: a new widget takes the first discover section, its
 * list shows that section's stories and its heading the section's header.
 */
@RunWith(RobolectricTestRunner::class)
class HeadlinesWidgetTest {
    @get:Rule val data = MediaTestData(mapOf("api/curation/mobile/news/discover/index.json" to
        """{"data":[{"type":"discover","id":"curation/mobile/news/cover","header":"Top stories"}]}"""))

    /**
     * About two simulated seconds: twenty rounds of 100 ms on the main looper, each followed by a
     * 20 ms real sleep for background work.
     */
    private fun idle() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }

    @Test
    fun aNewWidgetListsTheFirstSectionsStoriesUnderItsHeading() {
        // the app has run once (its config names the API host)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val app = ApplicationProvider.getApplicationContext<Application>()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // The returned id ties the factory intent, the widget's views and the stored section key
        // together.
        val id = widgets.createWidget(NBCWidgetProvider::class.java, R.layout.widget_layout)

        val list = Robolectric.setupService(NBCWidgetService::class.java)
            .onGetViewFactory(Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        // the widget host asks for the data off the main thread
        thread { list.onDataSetChanged() }.join(20_000)
        idle()

        // Read from the views the provider last set for this widget id.
        assertEquals("World", widgets.getViewFor(id).findViewById<TextView>(R.id.sectionHead).text.toString())
        assertEquals(2, list.count)
        // The row's RemoteViews are inflated into a FrameLayout parent so their text can be read.
        val lede = list.getViewAt(0)!!.apply(app, FrameLayout(app))
        assertEquals("Talks resume after weekend pause", lede.findViewById<TextView>(R.id.header).text.toString())
        // The chosen section is stored under the current_ID string followed by the widget id, in
        // the SharedPreferences Koin provides.
        assertEquals("curation/mobile/news/cover",
            GlobalContext.get().get<SharedPreferences>().getString(app.getString(R.string.current_ID) + id, null))
    }
}
