/*
 * Enumerates custom data keys, each carrying the string name under which its value is sent.
 */
package com.cylara.utils

enum class ApptentiveCustomDataKey(val value: String) {
    PUSH_NOTIFICATION_OPT_IN("pushNotificationsOptedIn"),
    GAID("gaid"),
    AMAZON_ID("amazon id"),
    MPARTICLE_ID("mpid"),
    ADOBE_MARKETING_CLOUD_ID("adobe marketing cloud"),
    AIRSHIP_ID("airship id"),
}
