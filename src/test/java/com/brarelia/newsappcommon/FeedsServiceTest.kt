/*
 * Runs the feed sync service against a local server seeded from test resources and checks what it
 * stores. Setup copies the resource files with the server's real port written in, then stores an
 * app config that points at that server. sync starts the service and polls until a condition
 * holds, and the tests then read feeds and stories back from the model store.
 */
package com.brarelia.newsappcommon

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.brarelia.newsappcommon.injection.AppModule
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.sync.FeedsService
import org.junit.After
import org.junit.Assert.assertEquals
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

@RunWith(RobolectricTestRunner::class)
@Config(application = TestNewsApplication::class)
class FeedsServiceTest {
    private lateinit var server: StandInServer

    @Before
    fun serveFeeds() {
        val folder = Files.createTempDirectory("feeds").toFile()
        server = StandInServer(folder, 0)
        val data = File(javaClass.getResource("/newsappcommon")!!.toURI())
        data.walk().filter { it.isFile }.forEach {
            val out = File(folder, it.relativeTo(data).path)
            out.parentFile.mkdirs()
            // The files can only be written after the server exists, because their text needs its
            // port in place of PORT.
            out.writeText(it.readText().replace("PORT", server.port.toString()))
        }
        // the config the app last downloaded names the feed list; its own host is not reached here
        val config = """{"feedConfigEndpointTemplate": "http://localhost:${server.port}/feeds/config.json"}"""
        // commit writes synchronously, so the config is in place before any test starts the
        // service.
        D.I().application.getSharedPreferences(AppModule.PREFS_FILE_NAME, Context.MODE_PRIVATE)
                .edit().putString("appConfig", config).commit()
    }

    @After
    fun stop() = server.close()

    private fun stories(feedId: String): List<NewsItem> =
            D.I().nbcModelStore.storiesForSectionid(feedId).toBlocking().first()

    private fun sync(manual: Boolean, until: () -> Boolean) {
        val intent = Intent().putExtra("EXTRA_REFRESH_IS_MANUAL", manual)
        Robolectric.buildService(FeedsService::class.java, intent).create().startCommand(0, 1)
        // Polls for up to 10 s, running queued main-looper work between checks. On timeout it
        // simply returns, and the assertions then report the failure.
        val end = System.currentTimeMillis() + 10000
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun manualSyncStoresEveryFeedFromTheServer() {
        sync(manual = true) { stories("world").isNotEmpty() }

        assertEquals(listOf("Top Stories", "World"), D.I().nbcModelStore.feeds().toBlocking().first().map { it.title })
        assertEquals(listOf("Bridge reopens after repairs", "Rain expected all weekend"), stories("top").map { it.title })
        assertEquals("Summit ends with trade deal", stories("world").single().title)
    }

    @Test
    fun backgroundSyncSkipsLowPriorityFeeds() {
        // A background sync is expected to fetch the default top-priority feed, which TestAppVals
        // sets to "top", and to leave out World.
        sync(manual = false) { server.requests.any { it.contains("top.json") } && stories("top").isNotEmpty() }
        // Gives any late request for World time to arrive before its absence is checked.
        Thread.sleep(300)

        assertEquals(2, stories("top").size)
        assertEquals(0, stories("world").size)
        assertEquals(false, server.requests.any { it.contains("world.json") })
    }
}
