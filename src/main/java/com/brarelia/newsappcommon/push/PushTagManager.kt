/*
 * Adds, removes and replaces Urban Airship push tags, posting a SubscriptionChangeEvent after each
 * change and optionally recording analytics. Single-tag edits run only for non-empty tags in apps
 * configured for Urban Airship push. The tags setter and isSubscribed skip that check.
 */
package com.brarelia.newsappcommon.push

import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.urbanairship.UAirship
import java.util.Arrays

class PushTagManager {

    private val eventTracker: AnalyticsEventTracker
    private val appVals: ApplicationVals

    init {
        eventTracker = D.I().eventTracker
        appVals = D.I().appVals
    }

    fun subscribeTag(tag: String, shouldTrack: Boolean) {
        // Empty tags, or apps without Urban Airship push, leave the tags unchanged and post no
        // event and no log.
        if(tag.isNotEmpty() && appVals.usesUrbanAirshipPush()) {
            UAirship.shared().pushManager.editTags().addTag(tag).apply()
            D.I().eventBus.post(SubscriptionChangeEvent())
            if (shouldTrack) {
                eventTracker.trackEventPushTagSubscribed(tag)
            }
            NBCLog.i("NEWS_PUSH", "Subscribed to push tag: " + tag)
        }

    }

    fun unsubscribeTag(tag: String, shouldTrack: Boolean) {
        if(tag.isNotEmpty() && appVals.usesUrbanAirshipPush()) {
            UAirship.shared().pushManager.editTags().removeTag(tag).apply()
            D.I().eventBus.post(SubscriptionChangeEvent())
            if (shouldTrack) {
                eventTracker.trackEventPushTagUnsubscribed(tag)
            }
            NBCLog.i("NEWS_PUSH", "Unsubscribed from push tag: " + tag)
        }
    }

    var tags: Set<String>
        get() = UAirship.shared().pushManager.tags

        set(tagSet) {
        // Replaces the whole tag set at once, without the non-empty or push-enabled checks, and
        // always posts a change event without analytics.
        UAirship.shared().pushManager.tags = tagSet
        NBCLog.i("NEWS_PUSH", "New tag subscription set: " + Arrays.deepToString(tagSet.toTypedArray()))
        D.I().eventBus.post(SubscriptionChangeEvent())
    }

    fun isSubscribed(tag: String): Boolean {
        return UAirship.shared().pushManager.tags.contains(tag)
    }

    /**
     * Carries no data and only signals that the tag set was edited.
     */
    class SubscriptionChangeEvent
}
