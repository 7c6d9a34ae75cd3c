package com.brarelia.newsappcommon.video

import android.content.Context
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.CrashManager
import com.brarelia.newsappcommon.network.ConnectivityHelper

/**
 * These are read once from D.I() when the file's class first loads, so the injector must be ready
 * before any listener is used.
 */
internal val eventTracker: AnalyticsEventTracker = D.I().eventTracker
internal val connectivityHelper: ConnectivityHelper = D.I().connectivityHelper
internal val crashManager: CrashManager = D.I().crashManager

internal val context: Context = D.I().context

// minimum video duration in milliseconds to determine whether
// an error occurred mid-way through playing the video.
val MINIMUM_ERROR_PLAYBACK_DURATION = 10 * 1000
