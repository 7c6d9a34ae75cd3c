/*
 * Exposes one read-only flag saying whether the user's notifications are enabled.
 */
package com.cylara.composables.onboarding

interface NotificationStatusProvider {
    val userNotificationsEnabled: Boolean
}
