/*
 * Shared lifecycle hooks for activities: implementers supply the activity, tracker and a stored
 * orientation, and call these from their own onCreate, onPause and onResume. Creation saves the
 * requested orientation before applying the default. Pause and resume toggle the process-wide
 * WebView timers through a throwaway WebView, then notify the tracker.
 */
package com.cylara.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.webkit.WebView
import com.cylara.R
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.injection.AppModule

interface ActivityCommon {

	var originalUserOrientation: Int
	val activity: Activity

	val eventTracker: AnalyticsEventTracker

	fun doOnCreate() {
		originalUserOrientation = activity.requestedOrientation
		setDefaultOrientation()
	}

	fun doOnPause() {
		if (WebViewUtils.isPackageInstalled()) {
			try {
				WebView(AppModule.context).pauseTimers()
			} catch (e: Exception) {
				// Only failures whose message mentions WebView are reported as nonfatal; any other
				// exception is rethrown.
				if (e.message?.contains("WebView") == true) {
					AppModule.crashManager.reportNonfatal(e, "No WebView installed")
				} else {
					throw e
				}
			}
		}
		eventTracker.activityPause()
	}

	fun doOnResume() {
		if (WebViewUtils.isPackageInstalled()) {
			try {
				WebView(AppModule.context).resumeTimers()
			} catch (e: Exception) {
				if (e.message?.contains("WebView") == true) {
					AppModule.crashManager.reportNonfatal(e, "No WebView installed")
				} else {
					throw e
				}
			}
		}
		eventTracker.activityResume(activity)
	}

	fun setDefaultOrientation() {
		// Large layouts and multi-window keep the orientation saved in doOnCreate; everything else
		// is locked to portrait.
		activity.requestedOrientation = if (activity.resources.getBoolean(R.bool.isLargeLayout) || activity.isInMultiWindowMode) {
			this.originalUserOrientation
		} else {
			ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
		}
	}
}
