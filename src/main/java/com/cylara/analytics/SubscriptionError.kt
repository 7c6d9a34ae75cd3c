/*
 * An error event whose info holds the subscription error type, the code as text and the
 * description.
 */
package com.cylara.analytics

/**
 * Subscription error event
 */
class SubscriptionError(code: Int, description: String) : AnalyticsError() {
    init {
        info[ErrorKey.TYPE.value] = ErrorType.SUBSCRIPTION_ERROR.value
        info[ErrorKey.CODE.value] = code.toString()
        info[ErrorKey.DESCRIPTION.value] = description
    }
}
