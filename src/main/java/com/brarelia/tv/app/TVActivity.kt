package com.brarelia.tv.app

import android.app.Activity
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.tv.injection.D

/**
 * Base of the TV app's activities: a platform Activity, so its screens are platform fragments,
 * with the analytics tracker at hand. Feeds are refreshed often while it is in front and seldom
 * otherwise.
 */
abstract class TVActivity : Activity() {
    @JvmField
    protected val eventTracker: AnalyticsEventTracker = D.I().eventTracker

    override fun onResume() {
        super.onResume()
        D.I().feedServiceAlarm.start()
    }

    override fun onPause() {
        super.onPause()
        D.I().feedServiceAlarm.stop()
    }
}
