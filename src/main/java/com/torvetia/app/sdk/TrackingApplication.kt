/*
 * Tracks the activity most recently created, started, resumed or paused by registering itself for
 * its own activity lifecycle callbacks.
 */
package com.torvetia.app.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle

class TrackingApplication : Application(), Application.ActivityLifecycleCallbacks {
    init {
        registerActivityLifecycleCallbacks(this)
    }

    var currentActivity: Activity? = null
    /**
     * Pausing still records the activity, so the field stays set while that activity goes to the
     * background.
     */
    override fun onActivityPaused(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    /**
     * The field is cleared only when the destroyed activity is the stored one, so another activity
     * in front stays recorded.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity === activity) {
            currentActivity = null
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}
