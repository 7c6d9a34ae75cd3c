/*
 * Base for services started by push notifications. It reads a "url" extra, loads the news item
 * through ApiManager, and passes any non-null result with the extras to the subclass's
 * processNewsItem. The service stops itself once loading completes, or at once when there is no
 * url.
 */
package com.brarelia.newsappcommon.push

import android.app.Service
import android.content.Intent
import android.os.Bundle
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.api.ApiManager
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.rx.LogAndReturnNull

abstract class BaseNotificationLoaderService : Service() {

    private val apiManager: ApiManager

    private var item: NewsItem?  = null

    init {

        apiManager = D.I().apiManager

    }

    protected fun setItem(item: NewsItem?) {
        this.item = item
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val bundle = intent.extras
        val url = bundle?.getString("url")

        NBCLog.d("NEWS_PUSH", "Start notification loader service: " + url)

        if(url != null)
        // Load errors are logged and become null, so the subscriber gets null instead of an error.
        // stopSelf() without a startId stops the service even if newer commands arrived.
        apiManager.getNewsItemIfNotLocal(url)
                .onErrorReturn(LogAndReturnNull("NotificationLoader:onStart"))
                .doOnCompleted { stopSelf() }
                .subscribe {
                    setItem(it)
                    if(it != null){
                        processNewsItem(bundle, it)
                    }
                }
        else stopSelf(startId)

        // The system does not restart the service if it is killed mid-load.
        return Service.START_NOT_STICKY
    }

    protected abstract fun processNewsItem(bundle: Bundle?, item: NewsItem)
}
