/*
 * PushManager extensions that switch user notifications or quiet time, then record the matching
 * enable or disable event through the injected tracker.
 */
package com.brarelia.newsappcommon.push

import com.brarelia.newsappcommon.injection.D
import com.urbanairship.push.PushManager

fun PushManager.setUserNotificationsEnabledWithTracking(enabled: Boolean) {
    // The setting is applied before tracking, and the event is recorded even when the value did
    // not change.
    userNotificationsEnabled = enabled
    with(D.I().eventTracker) {
        if (enabled) {
            trackEventEnableNotifications()
        } else {
            trackEventDisableNotifications()
        }
    }
}

fun PushManager.setQuietTimeEnabledWithTracking(enabled: Boolean) {
    isQuietTimeEnabled = enabled
    with(D.I().eventTracker) {
        if (enabled) {
            trackEventEnableQuietTime()
        } else {
            trackEventDisableQuietTime()
        }
    }
}
