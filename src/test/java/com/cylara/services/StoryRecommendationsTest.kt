package com.cylara.services

import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.application.NBCApplication
import com.cylara.fragments.NBCWebFragment
import com.cylara.injection.AppModule
import com.cylara.media.MediaTestData
import com.cylara.push.AirshipListener
import com.seldalio.iterate.Iterate
import com.urbanairship.UAirship
import com.urbanairship.push.NotificationInfo
import com.urbanairship.push.PushMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import start.Device

/**
 * A push that names a story opens the main screen, which looks the link up and opens the
 * story screen; the story screen hands its web view to the recommendation widgets started by the
 * Application (Taboola.getWebPage().build), whose bridge the page's script reaches, and
 * tracks the story's page; the push open and the story reach the survey service.
 */
@RunWith(RobolectricTestRunner::class)
class StoryRecommendationsTest {
    private val story = "http://localhost:18080/news/storm"

    @get:Rule val data = MediaTestData(files = mapOf(
        "samplemedia/15.0.1/config.json" to File("data/main/samplemedia/15.0.1/config.json").readText()
            .replaceFirst("{", """{"stayInAppAllowList": ["localhost:18080/news"],"""),
        "api/search@q=url:%22http:__localhost:18080_news_storm%22" to """{"items":[{"type":"story","id":"s1","headline":"Storm nears the coast","url":"$story",
            "tracking":{"mparticle":{"page_name":"news:article:storm","page_type":"article"}}}]}""",
        "news/storm/index.json" to "<html><body>Storm</body></html>"
    ))

    @Test
    fun pushedStoryOpensTheStoryScreenWithRecommendations() {
        Device.installWebView()
        val app: NBCApplication = ApplicationProvider.getApplicationContext()
        // a survey is being previewed
        Device.overrideFlag(app, "iterate-survey-preview", "survey-1")
        Iterate.sentEvents.clear()
        val listener = UAirship.shared().pushManager.notificationListener as AirshipListener
        listener.onNotificationOpened(NotificationInfo(PushMessage(Bundle().apply { putString("url", story) }), 1))
        val intent = shadowOf(app).nextStartedActivity

        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        var screen: NBCWebFragment? = null
        repeat(400) {
            if (screen == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20)
                screen = activity.supportFragmentManager.fragments.filterIsInstance<NBCWebFragment>().firstOrNull()
            }
        }

        assertNotNull("story screen opened", screen)
        val webView = screen!!.requireView().findViewById<WebView>(R.id.webview)
        assertNotNull("recommendations bridge", shadowOf(webView).getJavascriptInterface("taboolaNative"))
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith(story))
        // the story's page is tracked
        assertEquals("news:article:storm", AppModule.eventTracker.currentPageName)
        // the push open and the article reach the survey service
        val events = Iterate.sentEvents.map { it.first to it.second?.get("url") }
        assertTrue(events.toString(), "push notification open" to story in events)
        assertTrue(events.toString(), "article view:localhost/news/storm" to "localhost/news/storm" in events)
    }
}
