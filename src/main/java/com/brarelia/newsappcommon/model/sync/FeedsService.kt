/*
 * Runs feed refreshes as a started Android service. Each start command reads the request extras,
 * decides whether the refresh counts as background, and subscribes to the update manager's stream
 * of per-feed results. Each result becomes an event-bus post, a clear of a removed feed, or a
 * nonfatal report. The current subscription is kept in activeTask, and a newer command cancels it
 * first. The service stops itself when the stream terminates or when there is no connectivity, and
 * startFeedUpdate builds the intent that carries the extras.
 */
package com.brarelia.newsappcommon.model.sync

import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.application.NBCApplication
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.CrashManager
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.store.NBCModelStore
import com.brarelia.newsappcommon.model.template.TemplateHelpers
import com.brarelia.newsappcommon.network.ConnectivityHelper
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappcommon.rx.time
import com.brarelia.newsappcommon.utils.ApplicationVals

import de.greenrobot.event.EventBus

import java.util.Locale

import rx.Subscription

open class FeedsService: Service() {

    /**
     * The refresh subscription currently running, or null. doUpdate cancels it before starting
     * another and onDestroy cancels it, and the doOnUnsubscribe hook sets it back to null.
     */
    private var activeTask: Subscription? = null

    private val mAppVals: ApplicationVals by lazy { D.I().appVals }
    internal val updateManager: UpdateManager by lazy { D.I().updateManager }
    internal val eventBus: EventBus by lazy { D.I().eventBus }
    internal val modelStore: NBCModelStore by lazy { D.I().nbcModelStore }
    private val connectivityHelper: ConnectivityHelper by lazy { D.I().connectivityHelper }
    internal val crashManager: CrashManager by lazy { D.I().crashManager }
    private val appConfig: ApplicationConfiguration by lazy { D.I().appConfig }
    private val templateHelpers: TemplateHelpers by lazy { D.I().templateHelpers }

    companion object {
        val TAG = "FeedService"
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private fun doUpdate(background: Boolean, topPrioritizedSection: String, onlyTopPriority: Boolean) {
        appConfig.retrieveAppConfig()
        if (connectivityHelper.isConnected(this)) {
            val start = System.currentTimeMillis()
            // Cancelling the earlier refresh first keeps two streams from posting results and
            // section events at the same time.
            activeTask?.unsubscribe()
            activeTask = updateManager.updateFeeds(background, topPrioritizedSection, onlyTopPriority)
                    .doOnTerminate {
                        // Runs on both completion and error, so the service stops itself whichever
                        // way the stream ends.
                        stopSelf()
                    }
                    .doOnUnsubscribe {
                        activeTask = null
                    }
                    .time(TAG, "Update sequence")
                    .subscribe({
                        NBCLog.d(TAG, "Got result: $it")

                        // Posted sticky before each result is handled, so a subscriber that
                        // registers later still receives the manager's latest updating set and
                        // preparing flag.
                        eventBus.postSticky(Event.OnUpdatingSetChanged(updateManager.updatingFeeds, updateManager.preparing))
                        when(it) {
                            is UpdateManager.FeedResult.Updated -> {
                                notifySectionLoadComplete(it)
                            }
                            is UpdateManager.FeedResult.Empty -> {
                                notifySectionLoadComplete(it)
                            }
                            is UpdateManager.FeedResult.Unchanged -> {
                                eventBus.post(Event.OnSectionUnchanged(it.feed))
                            }
                            is UpdateManager.FeedResult.Gone -> {
                                NBCLog.d(TAG, "Feed ${it.feed} is GONE, clearing entries")
                                // A removed feed is announced as loaded only after its entries are
                                // cleared. If the clear fails, the failure is only reported and no
                                // section event is posted.
                                modelStore.clearFeed(it.feed)
                                        .subscribe({ _ ->
                                            notifySectionLoadComplete(it)
                                        }) { e ->
                                            crashManager.reportNonfatal(e, "updateFeeds:clearFeed")
                                        }
                            }
                            is UpdateManager.FeedResult.FeedError -> {
                                crashManager.reportNonfatal(it.exception, "updateFeeds:${it.feed.title}")
                            }
                        }

                    },
                            {
                                // A stream error still reaches doOnTerminate, so listeners get
                                // OnLoadError and the service still stops.
                                crashManager.reportNonfatal(it, "updateFeed")
                                eventBus.post(Event.OnLoadError())
                            },
                            {
                                val end = System.currentTimeMillis()
                                NBCLog.d(TAG, "Finished updating in ${end-start}ms")

                                // Store cleanup runs only after the stream completes without
                                // error. Its failures go to a reporting observer instead of being
                                // thrown here.
                                modelStore.cleanup()
                                        .subscribe(ReportErrorObserver("updateFeed:cleanUp"))
                            })
            // Started right after subscribing and independent of the feed stream. It is skipped
            // when there is no connectivity.
            templateHelpers.retrieveAndUnzipWebfilesInBackground()

        } else {
            // Resets the sticky state to nothing updating and not preparing, so listeners see no
            // refresh in progress.
            eventBus.postSticky(Event.OnUpdatingSetChanged(setOf(), false))
            NBCLog.i(TAG, "Not loading feeds, no connectivity")
            eventBus.post(Event.OnLoadError())
            stopSelf()
        }
    }

    /**
     * Feed ids are lowercased with Locale.US before matching. For example, "Digest" sets the
     * shouldLaunchDigest preference and "COVER" sends a widget update broadcast, while other ids
     * only post OnSectionChanged.
     */
    internal fun notifySectionLoadComplete(feedResult: UpdateManager.FeedResult) {

        if (feedResult.feed.id.lowercase(Locale.US) == "digest") {
            D.I().sharedPreferences.edit().putBoolean("shouldLaunchDigest", true).apply()
        }
        eventBus.post(Event.OnSectionChanged(feedResult))
        if(feedResult.feed.id.lowercase(Locale.US) == "cover"){
            val widgetUpdateIntent = Intent("android.appwidget.action.APPWIDGET_UPDATE")
            widgetUpdateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            sendBroadcast(widgetUpdateIntent)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NBCLog.d(TAG, "new service command")
        intent?.let {
            val manual = it.getBooleanExtra("EXTRA_REFRESH_IS_MANUAL", false)
            // If the caller gave no section, the app's default top-priority feed id is used.
            var topPrioritizedSection = it.getStringExtra("EXTRA_TOP_PRIORITY_SECTION") ?: mAppVals.getDefaultTopPriorityFeedId()
            val onlyTopPriority = it.getBooleanExtra("EXTRA_ONLY_TOP_PRIORITY", false)
            // Automatic refreshes count as background only while no activity is running
            var background = true
            // For example, an automatic refresh with no running activities stays background=true,
            // but the same refresh with one activity open becomes background=false.
            if (manual) {
                background = false
            } else if ((applicationContext as NBCApplication).runningActivities >= 1) {
                background = false
            }
            NBCLog.i(FeedsService.TAG, "Service request manual:$manual, background:$background, topPrioritizedSection:$topPrioritizedSection, onlyTopPriority:$onlyTopPriority")

            doUpdate(background, topPrioritizedSection, onlyTopPriority)
        }

        // If the process is killed, the system restarts the service and redelivers the last
        // intent. A null intent skips the update entirely.
        return Service.START_REDELIVER_INTENT
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops an in-flight refresh when the service is destroyed, and the doOnUnsubscribe hook
        // clears its reference.
        activeTask?.unsubscribe()
        activeTask = null
        NBCLog.d(TAG, "service done")
        // Sticky, so later subscribers also see that nothing is updating anymore.
        eventBus.postSticky(Event.OnUpdatingSetChanged(setOf(), false))
    }
    /**
     * Event types posted on the event bus. Only OnUpdatingSetChanged is posted sticky.
     */
    class Event {
        class OnUpdatingSetChanged(val updating: Set<Feed>, val preparing: Boolean)
        class OnSectionChanged(val feedResult: UpdateManager.FeedResult)
        class OnSectionUnchanged(private val feed: Feed)
        class OnLoadError
    }
}

/**
 * Both priority extras are added only when a section id is given. Without one, the service falls
 * back to the default section and onlyTopPriority reads as false. The target service class comes
 * from the app values.
 */
fun startFeedUpdate(context: Context, isManual: Boolean =true, topPrioritySectionId: String?=null,
                    onlyTopPriority: Boolean=false) {
    val intent = Intent(context, D.I().appVals.getFeedsServiceClass())
    intent.putExtra("EXTRA_REFRESH_IS_MANUAL", isManual)
    if (topPrioritySectionId!=null) {
        intent.putExtra("EXTRA_TOP_PRIORITY_SECTION", topPrioritySectionId)
        intent.putExtra("EXTRA_ONLY_TOP_PRIORITY", onlyTopPriority)
    }
    context.startService(intent)
}
