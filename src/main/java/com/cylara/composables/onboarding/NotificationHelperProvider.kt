/*
 * Implements NotificationStatusProvider by reading NotificationHelper's flag again on every
 * property access.
 */
package com.cylara.composables.onboarding

import com.cylara.utils.NotificationHelper

class NotificationHelperProvider : NotificationStatusProvider {
    override val userNotificationsEnabled: Boolean
        get() = NotificationHelper.userNotificationsEnabled
}
