/*
 * Keeps the Airship push flag matching the system notification setting, with the system value
 * winning and each change sent to the event tracker.
 */
package com.cylara.utils

import androidx.core.app.NotificationManagerCompat
import com.cylara.injection.AppModule
import com.urbanairship.UAirship

object NotificationHelper {
    /**
     * The push manager is read once, when the object is first used, and reused on every later
     * sync.
     */
    private val pushManager = UAirship.shared().pushManager

    /** The in-app (push service) notification switch. */
    val userNotificationsEnabled: Boolean
        get() = pushManager.userNotificationsEnabled

    fun syncNotificationEnabledState() {
        val airshipEnabled = pushManager.userNotificationsEnabled
        val systemEnabled = NotificationManagerCompat.from(AppModule.context).areNotificationsEnabled()
        if (airshipEnabled != systemEnabled) {
            pushManager.userNotificationsEnabled = systemEnabled
            AppModule.eventTracker.trackNotificationSettingsChanged(systemEnabled)
        }
    }
}
