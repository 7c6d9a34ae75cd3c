package com.cylara.utils

/**
 * The onboarding answers the subscription flow reads: whether location was submitted, and
 * whether the first-name and location steps were skipped.
 */
interface UserConfigProvider : com.cylara.composables.onboarding.UserConfigProvider {
    fun firstNameSkipped(): Boolean
    fun locationSkipped(): Boolean
}
