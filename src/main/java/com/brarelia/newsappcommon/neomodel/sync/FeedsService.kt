/*
 * Runs a feed refresh for each start command and stops itself when the update stream ends.
 * onStartCommand reads the extras that startFeedUpdate puts on the intent and passes them to
 * doUpdate. doUpdate cancels any running subscription and subscribes to updateManager.updateFeeds.
 * Each FeedResult becomes event-bus posts: a sticky updating-set snapshot plus a section changed,
 * unchanged or error event. Feeds whose id contains "cover" also trigger a widget update
 * broadcast. activeTask is the shared handle to the current subscription; doOnUnsubscribe clears
 * it, and so does onDestroy, which also posts an empty updating set.
 */
package com.brarelia.newsappcommon.neomodel.sync

import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.brarelia.newsappcommon.application.NBCApplication
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.neomodel.model.Feed
import com.brarelia.newsappcommon.neomodel.sync.UpdateManager.FeedResult
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappcommon.rx.time
import java.util.Locale
import rx.Subscription

open class FeedsService : Service() {

    /**
     * Holds the current update subscription; doOnUnsubscribe resets it to null.
     */
    private var activeTask: Subscription? = null

    private val mAppVals = D.I().getAppVals()

    companion object {
        var TAG: String = "FeedService"
            private set

        // Extra keys shared by startFeedUpdate and onStartCommand; @JvmField exposes them to Java
        // as plain static fields.
        @JvmField
        val EXTRA_REFRESH_IS_MANUAL = "EXTRA_REFRESH_IS_MANUAL"
        @JvmField
        val EXTRA_PRIORITIZED_SECTION = "EXTRA_PRIORITIZED_SECTION"
        @JvmField
        val EXTRA_ONLY_PRIORITY = "EXTRA_ONLY_PRIORITY"
    }

    val updateManager = D.I().getUpdateManager()
    val eventBus = D.I().getEventBus()
    val modelStore = D.I().getNbcModelStore()
    private val connectivityHelper = D.I().getConnectivityHelper()
    val crashManager = D.I().getCrashManager()
    private val appConfig = D.I().getAppConfig()

    /**
     * OnUpdatingSetChanged is sent with postSticky, while the other events are sent with post.
     */
    class Event {
        class OnSectionChanged(val feedResult: FeedResult)
        class OnSectionUnchanged(private val feed: Feed)
        class OnUpdatingSetChanged(val updating: Set<Feed>, val preparing: Boolean)
        class OnLoadError()

    }

    /**
     * retrieveAppConfig runs first, whether or not the device is connected.
     */
    private fun doUpdate(background: Boolean, prioritizedSection: String, onlyPriority: Boolean) {
        //boop the appconfig, it might be time for a refresh.
        appConfig.retrieveAppConfig()

        if (connectivityHelper.isConnected(this)) {
            val start = System.currentTimeMillis()
            //cancel running activity
            if (activeTask != null) {
                // Cancelling the previous run fires its doOnUnsubscribe, which nulls the field
                // before the new subscription is assigned.
                activeTask?.unsubscribe()
            }
            activeTask = updateManager
                    .updateFeeds(background, prioritizedSection, onlyPriority)
                    .doOnTerminate { stopSelf() }
                    .doOnUnsubscribe { activeTask = null }
                    .time(TAG, "Update sequence")
                    .subscribe({ result ->
                    NBCLog.d(TAG, "Got result: " + result)
                    // Reposted after every result, so listeners see the updating set shrink feed
                    // by feed.
                    eventBus.postSticky(Event.OnUpdatingSetChanged(updateManager.updatingFeeds,
                            updateManager.preparing))

                    if (result is FeedResult.Updated) {
                        notifySectionLoadComplete(result)
                    } else if (result is FeedResult.Empty) {
                        notifySectionLoadComplete(result)
                    } else if (result is FeedResult.Unchanged) {
                        eventBus.post(Event.OnSectionUnchanged(result.feed))
                    } else if (result is FeedResult.Gone) {
                        NBCLog.d(TAG, "Feed ${result.feed} is GONE, clearing entries")
                        // For a Gone feed, the section-changed notice is sent only after clearFeed
                        // succeeds; a failure is reported and no event is posted.
                        modelStore.clearFeed(result.feed).subscribe({
                            notifySectionLoadComplete(result)
                        }) {
                            crashManager.reportNonfatal(it, "updateFeeds:clearFeed")
                        }
                    } else if (result is FeedResult.FeedError) {
                        // Per-feed errors are only reported; the stream keeps going and no
                        // OnLoadError is posted.
                        crashManager.reportNonfatal(result.exception, "updateFeeds:${result.feed.title}")
                    }

                }, {
                    // A stream-level error posts OnLoadError; the completion block, and with it
                    // cleanup, does not run.
                    crashManager.reportNonfatal(it, "updateFeed")
                    eventBus.post(Event.OnLoadError())
                }, {
                    val end = System.currentTimeMillis()
                    NBCLog.d(TAG, "Finished updating in ${end - start}ms")
                    modelStore.cleanup().subscribe(ReportErrorObserver("updateFeed:cleanUp"))
                })

        } else {
            // When offline, clears the updating set, signals a load error and stops right away.
            eventBus.postSticky(Event.OnUpdatingSetChanged(emptySet(), false))
            NBCLog.i(TAG, "Not loading feeds, no connectivity")
            eventBus.post(Event.OnLoadError())
            stopSelf()
        }
    }

    fun notifySectionLoadComplete(feedResult: FeedResult) {
        eventBus.post(Event.OnSectionChanged(feedResult))
        // Example: id "Cover-Top" lowercases to "cover-top", contains "cover", and sends the
        // broadcast; Locale.US keeps the lowercasing independent of the device locale. A null id
        // throws here.
        if (feedResult.feed.id!!.toLowerCase(Locale.US).contains("cover")) {
            val widgetUpdateIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            widgetUpdateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            sendBroadcast(widgetUpdateIntent)
        }
    }

    /**
     * With a null intent nothing is read and doUpdate is not called; START_REDELIVER_INTENT asks
     * the system to redeliver the last intent if the process is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        var background = false
        NBCLog.d(TAG, "new service command")
        intent?.let {
            val manual = it.getBooleanExtra(EXTRA_REFRESH_IS_MANUAL, false)
            var prioritizedSection = it.getStringExtra(EXTRA_PRIORITIZED_SECTION)
            // If no section was requested, the top priority feed id is used.
            if (prioritizedSection == null) {
                prioritizedSection = mAppVals.getTopPriorityFeedId()
            }
            val onlyPriority = it.getBooleanExtra(EXTRA_ONLY_PRIORITY, false)

            // background is true only for a non-manual request when manualOnlyRefresh is set and
            // no activities are running; manual requests always run with background false.
            if (mAppVals.manualOnlyRefresh() && !manual) {
                val app = applicationContext as NBCApplication
                background = app.runningActivities < 1
            }
            NBCLog.i(TAG, "Service request manual:" + manual + ", background:" + background + ", prio:" + prioritizedSection + "}, onlyPrio:" + onlyPriority)
            doUpdate(background, prioritizedSection, onlyPriority)
        }
        return Service.START_REDELIVER_INTENT
    }

    /**
     * Binding is not supported.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Cancels any running update and posts an empty, non-preparing set so listeners do not keep a
     * stale in-progress state.
     */
    override fun onDestroy() {
        super.onDestroy()
        activeTask?.unsubscribe()
        activeTask = null
        NBCLog.d(TAG, "service done")
        eventBus.postSticky(Event.OnUpdatingSetChanged(emptySet(), false))
    }
}

/*
 * Utility function to kick off a feed update
 *
 * @param isManual indicates whether the refresh is manually initiated, or due to automatic background update
 * (see [FeedsService.onStartCommand] for usage)
 * @param prioritySectionId the section to make a priority refresh, if you want to target a specific feed
 * @param onlyPriority only update the priority section
 */
fun startFeedUpdate(context: Context, isManual: Boolean = true, prioritySectionId: String? = null, onlyPriority: Boolean = false) {
    // The service class comes from the app values rather than being fixed to FeedsService.
    val intent = Intent(context, D.I().getAppVals().getFeedsServiceClass())

    intent.putExtra(FeedsService.EXTRA_REFRESH_IS_MANUAL, isManual)
    // The only-priority flag is sent only with a section id; without one, onStartCommand reads
    // false and uses the top priority feed.
    if (prioritySectionId != null) {
        intent.putExtra(FeedsService.EXTRA_PRIORITIZED_SECTION, prioritySectionId)
        intent.putExtra(FeedsService.EXTRA_ONLY_PRIORITY, onlyPriority)
    }
    context.startService(intent)
}
