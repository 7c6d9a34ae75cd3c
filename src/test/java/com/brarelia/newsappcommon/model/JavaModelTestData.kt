package com.brarelia.newsappcommon.model

import android.os.Looper
import com.brarelia.newsappcommon.application.ApplicationStartupTasks
import com.brarelia.newsappcommon.application.NBCApplication
import com.brarelia.newsappcommon.sql.DatabaseWriter
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.renravel.msnbc.application.NewsApplication
import com.renravel.msnbc.injection.NewsAppModule
import com.renravel.msnbc.utils.NewsAppVals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The older phone app with its feed addresses (NewsAppVals' feed URLs) on the stand-in server at [feedsHost]. */
class JavaModelTestApp : NewsApplication() {
    private val module by lazy {
        object : NewsAppModule(this@JavaModelTestApp) {
            override val appVals: ApplicationVals by lazy {
                object : NewsAppVals(this@JavaModelTestApp) {
                    override fun getUrlSectionFeedsCommon() = "$feedsHost/android/"
                    override fun getUrlFeedsEtags() = "$feedsHost/android/etags"
                }
            }
        }
    }

    override fun getAppModule(): NewsAppModule = module

    companion object {
        var feedsHost = "http://localhost:18080"
    }
}

/**
 * The Java model keeps its caches, favourites, history, feed list and ModelLoader's database writer in static
 * fields for the life of the process; in a test JVM they would outlive the test's Application (and its database).
 * Call in @Before of every test that uses the Java model; it makes the fresh model.
 */
fun freshJavaModel() {
    fun set(c: Class<*>, name: String, value: Any?) = c.getDeclaredField(name).run { isAccessible = true; set(null, value) }
    listOf("newsItemSwatchByTypeCache", "newsItemsSwatchByIdCache", "newsItemsCache", "newsItemSwatchCache", "calloutsCache",
        "searchResultsCache", "favourites", "history", "lastUpdate").forEach { set(Model::class.java, it, null) }
    set(Favourites::class.java, "favourites", null)
    set(History::class.java, "history", null)
    set(ModelLoader::class.java, "databaseWriter", DatabaseWriter())
    set(ModelLoader::class.java, "feedsMeta", CopyOnWriteArrayList<Any>())
    set(ModelLoader::class.java, "isExecuting", false)
    set(FeedsService::class.java, "isRunning", false)
    // as at the program's start-up, the model and its favourites are made before any screen reads them: Favourites
    // loads its map on a thread of its own (the test's database has none saved, so the map is whole once it is set)
    Model()
    val end = System.currentTimeMillis() + 10000
    while (Favourites.favourites == null) {
        check(System.currentTimeMillis() < end) { "favourites were not loaded" }
        Thread.sleep(5)
    }
}

/**
 * A fresh Java model whose feeds come from a stand-in server on a temp folder, after the oldest splash screen's
 * start-up (it sets the feed list and section feed addresses). [serve] puts a feed at its address; [load] runs the
 * Java model's feed service until it stops itself.
 */
class JavaModelFeeds {
    val folder: File
    val server: StandInServer

    init {
        freshJavaModel()
        folder = Files.createTempDirectory("javamodel").toFile()
        server = StandInServer(folder, 0)
        JavaModelTestApp.feedsHost = "http://localhost:${server.port}"
        ApplicationStartupTasks(NBCApplication.getInstance(), NBCApplication.getInstance().appVals).run()
    }

    fun serve(url: String, json: String) = File(folder, URI(url).path).run { parentFile.mkdirs(); writeText(json) }

    fun load(): FeedsService {
        val service = Robolectric.buildService(FeedsService::class.java).create().startCommand(0, 1).get()
        val end = System.currentTimeMillis() + 20000
        while (!shadowOf(service).isStoppedBySelf) {
            check(System.currentTimeMillis() < end) { "feed load did not finish" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        return service
    }
}
