/*
 * Fills the model store with a cover feed of a plain story, a video and a breaking story, then has
 * BronzeWidgetManager build the home-screen widget. It checks which entries the widget shows, in
 * what order and with what text. The widget appears only some time after onUpdate returns, so the
 * test polls HomeManager for it while running the main looper. A tap is then simulated through
 * BronzeWidgetBroadcastReceiver.
 */
package com.brarelia.newsappui.widget

import android.content.Intent
import android.os.Looper
import com.amazon.device.home.HomeManager
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.structures.NewsItemResponse
import com.brarelia.newsappui.receivers.BronzeWidgetBroadcastReceiver
import com.renravel.msnbc.application.NewsApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = NewsApplication::class)
class BronzeWidgetManagerTest {
    @Test
    fun fireHomeWidgetShowsCoverEntriesBreakingFirstAndATapOpensTheStory() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature("com.amazon.software.home", true)
        val store = D.I().nbcModelStore
        val mapper = D.I().objectMapper
        val cover = mapper.readValue("""{"id": "cover", "type": "Section", "title": "Top"}""", Feed::class.java)
        store.replaceFeeds(listOf(cover)).toBlocking().first()
        store.replaceFeedItems(cover, mapper.readValue("""{"entries": [{"id": "s1", "type": "Entry", "title": "Quiet day"},
            {"id": "v1", "type": "Video", "title": "A video"},
            {"id": "b1", "type": "Entry", "title": "Storm reaches the coast and closes the harbour", "breaking_news": true, "breaking_news_headline": "Alert"}]}""",
            NewsItemResponse::class.java).entries).toBlocking().first()

        BronzeWidgetManager.getInstance().onCreate()
        BronzeWidgetManager.getInstance().onUpdate()
        // Up to 40 rounds of 50 ms, about two seconds, stopping as soon as a widget has been set.
        for (i in 0 until 40) { if (HomeManager.getInstance(app).widget != null) break; Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }

        val entries = HomeManager.getInstance(app).widget.groups[0].listEntries
        // Video v1 is left out and breaking b1 comes before s1; each entry's content intent data
        // holds the story id.
        assertEquals(listOf("b1", "s1"), entries.map { it.contentIntent.data })
        // The breaking headline "Alert" is upper-cased and put before the title, and the text is
        // split over two lines: "ALERT: Storm reaches the coast and" then the rest, "closes the
        // harbour ", trailing space included.
        assertEquals("ALERT: Storm reaches the coast and", entries[0].secondaryText)
        assertEquals("closes the harbour ", entries[0].tertiaryText)

        // The tap carries only the story id, under the hero-widget extra; the receiver turns it
        // into the main activity with that id.
        BronzeWidgetBroadcastReceiver().onReceive(app, Intent().putExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA", "b1"))
        val open = shadowOf(app).nextStartedActivity
        assertEquals(app.packageName + ".oldphone.MAIN", open.action)
        assertEquals("b1", open.getStringExtra("id"))
    }
}
