package com.renravel.msnbc

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.model.sync.FeedsService
import com.brarelia.newsappui.activities.SplashActivity
import com.renravel.msnbc.activities.NewsTabbedActivity
import com.renravel.msnbc.application.NewsApplication
import com.renravel.msnbc.injection.D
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
import standin.StandInServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** The older phone app as a user opens it: feeds synced from the stand-in server, splash, then the tabbed home fronts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = NewsApplication::class)
class HomeFrontsTest {
    private lateinit var server: StandInServer

    @Before
    fun syncFeeds() {
        val folder = Files.createTempDirectory("oldphone").toFile()
        server = StandInServer(folder, 0)
        val feeds = File(folder, "feeds").apply { mkdirs() }
        File(feeds, "config.json").writeText("""{"entries": [{"id": "cover", "type": "Section", "title": "Top Stories", "priority": 0,
            "feedURLTemplate": "http://localhost:${server.port}/feeds/cover.json"}]}""")
        File(feeds, "cover.json").writeText("""{"entries": [
            {"id": "s1", "type": "Entry", "title": "Storm moves up the coast", "section": "Weather"},
            {"id": "s2", "type": "Entry", "title": "Council votes on new park", "section": "Local"}]}""")
        // the app read its cached config at start; the config host is fixed, so the test seeds the cache and reloads
        D.I().appConfig.config = D.I().objectMapper.readValue("""{"feedConfigEndpointTemplate": "http://localhost:${server.port}/feeds/config.json",
            "appIndexingEnabled": false}""", ApplicationConfiguration.Config::class.java)
        D.I().appConfig.retrieveAppConfig()
        Robolectric.buildService(FeedsService::class.java, Intent().putExtra("EXTRA_REFRESH_IS_MANUAL", true)).create().startCommand(0, 1)
        waitFor { D.I().nbcModelStore.storiesForSectionid("cover").toBlocking().first().size == 2 }
    }

    @After
    fun stop() = server.close()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun splashOpensTheTabbedHomeWithTheCoverStories() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val home = Robolectric.buildActivity(NewsTabbedActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()

        waitFor { texts(home.window.decorView).contains("Council votes on new park") }
        val shown = texts(home.window.decorView)
        assertTrue(shown.containsAll(listOf("Home", "In Depth", "Sections", "Shows", "Storm moves up the coast")))
        assertEquals("WEATHER", shown[shown.indexOf("Storm moves up the coast") - 1])
    }
}
