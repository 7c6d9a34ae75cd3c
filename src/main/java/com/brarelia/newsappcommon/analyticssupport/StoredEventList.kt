/*
 * Bounded list of Deepalytics events whose sending failed, kept until a later request gets a
 * response and they are re-sent.
 */
package com.brarelia.newsappcommon.analyticssupport

/**
 * Simple subclass of [ArrayList] that keeps from growing far past 1000 entries:
 * once it holds more than 1000, 99 entries near the end are removed before adding
 */
class StoredEventList : ArrayList<DeepalyticsComponent.Event>() {
    override fun add(element: DeepalyticsComponent.Event): Boolean {
        if (size > 1000) {
            removeRange(size - 100, size - 1)
        }

        return super.add(element)
    }
}
