/*
 * Logs each call as one standard Firebase event: a page becomes SCREEN_VIEW with its name and
 * class, and a launch becomes APP_OPEN with no parameters.
 */
package com.cylara.analytics

import androidx.core.os.bundleOf
import com.cylara.injection.AppModule
import com.google.firebase.analytics.FirebaseAnalytics

/** Send page views and app launches to Firebase Analytics. */
class FirebaseAnalyticsComponent {

    /**
     * Fetched once from the app context, when the component is built.
     */
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(AppModule.context)

    fun trackPage(pageName: String, pageType: String) {
        firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            bundleOf(FirebaseAnalytics.Param.SCREEN_NAME to pageName, FirebaseAnalytics.Param.SCREEN_CLASS to pageType)
        )
    }

    fun appLaunch() {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, null)
    }
}
