/*
 * Exposes the system accessibility service and records whether the screen reader is on as an "on"
 * or "off" global analytics value.
 */
package com.cylara.utils

import android.content.Context
import android.view.accessibility.AccessibilityManager
import com.cylara.analytics.AnalyticsGlobalData
import com.cylara.analytics.AnalyticsGlobalDataKey
import com.cylara.injection.AppModule

object AccessibilityUtils {
	/**
	 * Resolved on first read, so AppModule.context must be ready by then.
	 */
	val accessibilityManager: AccessibilityManager by lazy {
		AppModule.context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
	}

	fun setScreenReaderStatusAnalytics(isEnabled: Boolean) {
		AnalyticsGlobalData.setValue(AnalyticsGlobalDataKey.SCREEN_READER, if (isEnabled) "on" else "off")
	}
}
