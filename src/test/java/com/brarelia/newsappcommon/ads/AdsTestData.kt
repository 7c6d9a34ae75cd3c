package com.brarelia.newsappcommon.ads

import android.os.Looper
import com.brarelia.newsappcommon.application.ApplicationStartupTasks
import com.brarelia.newsappcommon.application.NBCApplication
import com.brarelia.newsappcommon.model.FeedsService
import com.brarelia.newsappcommon.model.JavaModelTestApp
import com.brarelia.newsappcommon.model.ModelLoader
import com.brarelia.newsappcommon.model.freshJavaModel
import com.brarelia.newsappcommon.utils.GlobalVals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.time.Duration

/** The feed service fills the Java model from a stand-in cover feed (a story and a video); the caller closes the server. */
fun syncCoverFeed(): StandInServer {
    val site = "https://newsapp.example/news"
    freshJavaModel()
    val folder = Files.createTempDirectory("ads").toFile()
    val server = StandInServer(folder, 0)
    JavaModelTestApp.feedsHost = "http://localhost:${server.port}"
    ApplicationStartupTasks(NBCApplication.getInstance(), NBCApplication.getInstance().appVals).run()
    fun serve(url: String, json: String) = File(folder, URI(url).path).run { parentFile.mkdirs(); writeText(json) }
    serve(GlobalVals.URL_FEED_TOP_INDEX, """{"entries": [{"id": "cover", "type": "Section", "title": "Top Stories", "priority": "1"}]}""")
    serve(ModelLoader.constructSectionFeedUrl("cover"), """{"id": "cover", "updated": "2024-05-01T10:00:00Z", "entries": [
        {"id": "$site/s1", "type": "Entry", "title": "Storm moves up the coast"},
        {"id": "$site/v1", "type": "Video", "title": "Evening report", "contentSrc": "http://localhost/video/v1.mp4"}]}""")
    val service = Robolectric.buildService(FeedsService::class.java).create().startCommand(0, 1).get()
    val end = System.currentTimeMillis() + 20000
    while (!shadowOf(service).isStoppedBySelf) {
        check(System.currentTimeMillis() < end) { "feed load did not finish" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
    return server
}
