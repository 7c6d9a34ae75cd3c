/*
 * Sends start and end actions for article views and video watches to Google App Indexing through
 * one client built from the application context. The client is connected in onResume and
 * disconnected in onPause, which first closes any open article view. Only one article view is open
 * at a time: starting another ends the previous one. Video watches are not tracked, so the caller
 * must pair their start and end calls.
 */
package com.brarelia.newsappcommon.search

import android.content.Context
import android.net.Uri
import com.google.android.gms.appindexing.Action
import com.google.android.gms.appindexing.AppIndex
import com.google.android.gms.common.api.GoogleApiClient
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.NewsItem

@Suppress("DEPRECATION")
class AppIndexer(context: Context) {

    private val applicationContext: Context
    private val indexingClient: GoogleApiClient
    /**
     * This is the article whose view action was started and not yet ended, or null when none is
     * open.
     */
    private var lastStartedNewsItem: NewsItem? = null

    init {
        applicationContext = context.applicationContext

        indexingClient = GoogleApiClient.Builder(applicationContext)
            .addApi(AppIndex.API)
            .build()
    }

    fun onResume() {
        try {
            indexingClient.connect()
        } catch (t : Throwable) {
            NBCLog.w("APP_INDEX", "Failed to resume app indexer", t)
        }
    }

    fun onPause() {
        try {
            // The open view is ended before disconnecting so its end action is sent while the
            // client is still available.
            endLastArticleView()
            indexingClient.disconnect()
        } catch (t : Throwable) {
            NBCLog.w("APP_INDEX", "Failed to pause app indexer", t)
        }
    }

    fun startArticleView(articleNewsItem: NewsItem) {
        if (lastStartedNewsItem != null) {
            // Items are compared by id, so a different instance of the same article counts as the
            // same view and nothing is sent.
            if (lastStartedNewsItem!!.id == articleNewsItem.id) {
                // This is the same item, so just bail out, we haven't really "changed" to it
                NBCLog.i("APP_INDEX", "attempted to start the same article view")
                return
            }

            endLastArticleView()
        }

        indexAction(articleNewsItem, "http://schema.org/ViewAction", true)

        lastStartedNewsItem = articleNewsItem
    }

    private fun endLastArticleView() {
        if (lastStartedNewsItem != null) {
            indexAction(lastStartedNewsItem!!, "http://schema.org/ViewAction", false)

            lastStartedNewsItem = null
        }
    }

    fun startVideoWatch(videoNewsItem: NewsItem) {
        indexAction(videoNewsItem, "http://schema.org/WatchAction", true)
    }

    fun endVideoWatch(videoNewsItem: NewsItem) {
        indexAction(videoNewsItem, "http://schema.org/WatchAction", false)
    }

    private fun indexAction(item: NewsItem, actionType: String, isStart: Boolean) {
        try {
            // The client connects on demand if an action arrives while it is disconnected, for
            // example before onResume. connect() returns before the connection completes.
            if (!indexingClient.isConnected && !indexingClient.isConnecting) {
                indexingClient.connect()
            }

            val title = item.title
            val url = item.url
            val appIndexUri = item.getAppIndexUri(applicationContext)
            val viewAction = Action.newAction(actionType, title, Uri.parse(url), appIndexUri)
            if (isStart) {
                AppIndex.AppIndexApi.start(indexingClient, viewAction)
            } else {
                AppIndex.AppIndexApi.end(indexingClient, viewAction)
            }

            NBCLog.i("APP_INDEX", "App Indexing ${if (isStart) "start" else "end"} action sent: $actionType, $title, $url, $appIndexUri")
        } catch (t : Throwable) {
            NBCLog.w("APP_INDEX", "Failed to index article", t)
        }
    }
}
