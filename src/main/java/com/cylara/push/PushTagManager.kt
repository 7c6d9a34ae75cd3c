package com.cylara.push

import com.cylara.config.AppValues
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.urbanairship.UAirship

class PushTagManager {

    /**
     * Empty tags are dropped. Without Urban Airship push, or with nothing left to add, nothing is
     * sent, posted or logged.
     */
    fun addTags(vararg tags: String) {
        val tagSet = tags.filter { it.isNotEmpty() }.toSet()
        if (tagSet.isEmpty() || !AppValues.usesUrbanAirshipPush()) return
        UAirship.shared().channel.editTags().addTags(tagSet).apply()
        // Posted on every accepted call, even if the tags were already present.
        AppModule.eventBus.post(SubscriptionChangeEvent())
        NBCLog.i("NEWS_PUSH", "Added push tags: $tagSet")
    }

    class SubscriptionChangeEvent
}
