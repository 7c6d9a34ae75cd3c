package com.cylara.analytics

import com.cylara.injection.AppModule

/**
 * Reports an app launch when the main screen is created and when the app comes back from the
 * background, but not for the first start that follows a creation.
 */
object LaunchTracker {
    private var inBackground = false

    fun appLaunchedFromClosed() {
        inBackground = false
        AppModule.eventTracker.trackAppLaunchEvent()
    }

    fun appPausedInBackground() {
        inBackground = true
    }

    fun appResumedFromBackground() {
        if (inBackground) {
            inBackground = false
            AppModule.eventTracker.trackAppLaunchEvent()
        }
    }
}
