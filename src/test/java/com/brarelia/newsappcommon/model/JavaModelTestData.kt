package com.brarelia.newsappcommon.model

import com.brarelia.newsappcommon.sql.DatabaseWriter
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.renravel.msnbc.application.NewsApplication
import com.renravel.msnbc.injection.NewsAppModule
import com.renravel.msnbc.utils.NewsAppVals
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
 * Call in @Before of every test that uses the Java model.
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
}
