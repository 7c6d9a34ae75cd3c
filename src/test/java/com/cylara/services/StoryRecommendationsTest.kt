package com.cylara.services

import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.application.NBCApplication
import com.cylara.fragments.NBCWebFragment
import com.cylara.media.MediaTestData
import com.cylara.push.AirshipListener
import com.cylara.push.NBCAutopilot
import com.urbanairship.UAirship
import com.urbanairship.push.NotificationInfo
import com.urbanairship.push.PushMessage
import java.io.File
import java.time.Duration
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/**
 * A push that names a story (job 73) opens the main screen, which looks the link up and opens the
 * story screen; the story screen hands its web view to the recommendation widgets started by the
 * Application (issue 18: Taboola.getWebPage().build), whose bridge the page's script reaches.
 */
@RunWith(RobolectricTestRunner::class)
class StoryRecommendationsTest {
    private val story = "http://localhost:18080/news/storm"

    @get:Rule val data = MediaTestData(files = mapOf(
        "samplemedia/15.0.1/config.json" to File("data/main/samplemedia/15.0.1/config.json").readText()
            .replaceFirst("{", """{"stayInAppAllowList": ["localhost:18080/news"],"""),
        "api/search/index.json" to """{"items":[{"type":"story","id":"s1","headline":"Storm nears the coast","url":"$story"}]}""",
        "news/storm/index.json" to "<html><body>Storm</body></html>"
    ))

    @Test
    fun pushedStoryOpensTheStoryScreenWithRecommendations() {
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.android.webview" })
        val app: NBCApplication = ApplicationProvider.getApplicationContext()
        val pilot = NBCAutopilot()
        UAirship.takeOff(app, pilot.createAirshipConfigOptions(app), pilot)
        val listener = UAirship.shared().pushManager.notificationListener as AirshipListener
        listener.onNotificationOpened(NotificationInfo(PushMessage(Bundle().apply { putString("url", story) }), 1))
        val intent = shadowOf(app).nextStartedActivity

        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        var screen: NBCWebFragment? = null
        repeat(100) {
            if (screen == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20)
                screen = activity.supportFragmentManager.fragments.filterIsInstance<NBCWebFragment>().firstOrNull()
            }
        }

        assertNotNull("story screen opened", screen)
        val webView = screen!!.requireView().findViewById<WebView>(R.id.webview)
        assertNotNull("recommendations bridge", shadowOf(webView).getJavascriptInterface("taboolaNative"))
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith(story))
    }
}
