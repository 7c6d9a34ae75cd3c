/*
 * Logs a first-name update failure and passes it to the view model's error handling.
 */
package com.cylara.composables.subscriptions

import com.cylara.instrumentation.NBCLog

internal suspend fun SubscriptionViewModel.onUpdateFirstnameError(
    throwable: Throwable
) {
    NBCLog.e("SUBSCRIPTIONS", "Error updating first name", throwable)
    handleError(throwable as Exception)
}
