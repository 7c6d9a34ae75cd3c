/*
 * Base class for the app's activities. It pulls in shared services, runs the common lifecycle
 * steps and keeps a count of started activities on the application object. onCreate calls
 * doOnCreate before the subclass's setContentView, then sets up the action bar, StrictMode, the
 * cast context and the rating check. onStart and onStop register and unregister with the event bus
 * and raise and lower the count; the first start and the last stop run foreground and background
 * work. onDestroy ends subscriptions added through untilDestroy and, once no activity is started,
 * logs bus listeners that are still registered.
 */
package com.cylara.activities

import android.os.Bundle
import android.os.StrictMode
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowCompat
import com.cylara.adsupport.AdIdHelper
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.analytics.LaunchTracker
import com.cylara.application.NBCApplication
import com.cylara.chromecast.CastManager
import com.cylara.injection.AppModule
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.CrashlyticsKey
import com.cylara.instrumentation.NBCLog
import com.cylara.localnews.LocalNewsManager
import com.cylara.search.AppIndexer
import com.cylara.utils.ActionBarHelper
import com.cylara.utils.ActivityCommon
import com.cylara.utils.InAppRatingManager
import com.cylara.utils.NotificationHelper
import com.cylara.utils.UserConfigs
import com.cylara.views.TextSizer
import de.greenrobot.event.CountingBus
import de.greenrobot.event.EventBus
import org.koin.android.ext.android.inject
import rx.Subscription
import rx.subscriptions.CompositeSubscription

abstract class BaseActivity : AppCompatActivity(), ActivityCommon {

    protected val eventBus: EventBus = AppModule.eventBus

    protected val nbcApplication: NBCApplication = AppModule.application

    override val eventTracker: AnalyticsEventTracker = AppModule.eventTracker

    protected val castManager: CastManager by inject()

    protected val crashManager: CrashManager by inject()

    private val inAppRatingManager: InAppRatingManager by inject()

    protected val adIdHelper: AdIdHelper by inject()

    private val textSizer: TextSizer by inject()

    val localNewsManager: LocalNewsManager by inject()

    val actionBarHelper = ActionBarHelper(this)

    private val unsubscribeOnDestroy = CompositeSubscription()

    /**
     * Collects subscriptions so onDestroy can end them all in one call; with RxJava's
     * CompositeSubscription, a subscription added after that call is unsubscribed at once.
     */
    protected fun untilDestroy(s: Subscription) {
        unsubscribeOnDestroy.add(s)
    }

    override var originalUserOrientation: Int = -1

    /**
     * Lets ActivityCommon members reach this activity as a BaseActivity.
     */
    override val activity: BaseActivity = this@BaseActivity

    abstract fun setContentView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WindowCompat.getInsetsController(window, window.decorView)
            .isAppearanceLightStatusBars = false

        // This runs before setContentView, so the subclass layout is not inflated yet when
        // doOnCreate runs.
        doOnCreate()

        setContentView()

        actionBarHelper.onCreate()

        // Release builds get a thread policy that permits network calls, while debug builds keep
        // the thread policy and instead log leaked SQLite objects.
        if (!AppModule.isDebugMode) {
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitNetwork().build())
        } else {
            StrictMode.setVmPolicy(
                StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .build())
        }

        castManager.initCastContext(this)
        inAppRatingManager.performDialogCheckOnLaunch(this)
    }

    override fun onStart() {
        super.onStart()

        // Sticky registration delivers the last sticky event of each type right away; the empty
        // onEventMainThread handler below makes sure every activity has a handler to register.
        eventBus.registerSticky(this)
        nbcApplication.runningActivities++
        crashManager[CrashlyticsKey.RUNNING_ACTIVITIES] = nbcApplication.runningActivities

        // Moving from activity A to B runs B.onStart (count 2) before A.onStop (count 1), so
        // switching screens skips this block; only a start from 0, when the app comes to the
        // foreground, reaches 1.
        if (nbcApplication.runningActivities == 1) {
            adIdHelper.initialize()
            appIndexer.onResume()
            LaunchTracker.appResumedFromBackground()
            localNewsManager.updatePermissionState(true)
            UserConfigs.updateIp()
            NotificationHelper.syncNotificationEnabledState()
        }
    }

    override fun onResume() {
        super.onResume()
        doOnResume()
    }

    override fun onPause() {
        super.onPause()
        doOnPause()
    }

    override fun onStop() {
        eventBus.unregister(this)
        nbcApplication.runningActivities--
        crashManager[CrashlyticsKey.RUNNING_ACTIVITIES] = nbcApplication.runningActivities

        // The count falls below 1 only when the last started activity stops, which means the app
        // has gone to the background.
        if (nbcApplication.runningActivities < 1) {
            appIndexer.onPause()
            LaunchTracker.appPausedInBackground()
        }

        super.onStop()
    }

    override fun onDestroy() {
        // Subscriptions end on every destroy, whatever the running count is.
        unsubscribeOnDestroy.unsubscribe()

        // The count is 0 only when no activity is started. With a CountingBus, each listener still
        // registered is logged and the text sizer sets are dumped.
        if (nbcApplication.runningActivities == 0) {
            if (eventBus is CountingBus) {
                if (eventBus.count() != 0) {
                    NBCLog.e("NBCApplication", "Went into background, but ${eventBus.count()} bus listeners still registered")

                    for (listener in eventBus) {
                        NBCLog.e("NBCApplication", "REGISTERED: $listener")
                    }
                }

                textSizer.dumpSets()
            }

            eventTracker.activityDestroy()
        }

        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's Up arrow finishes this activity; any other item returns false, meaning it
        // is not handled here.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return false
    }

    // Gives every activity at least one handler so it can register with the event bus
    fun onEventMainThread(fake: BaseActivity) {
    }

    override fun setSupportActionBar(toolbar: Toolbar?) {
        super.setSupportActionBar(toolbar)
        // Hides the toolbar's built-in title for every activity that sets a toolbar.
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    /**
     * Lazily injected like the other services; onStart first uses it when the count reaches 1.
     */
    private val appIndexer: AppIndexer by inject()
}
