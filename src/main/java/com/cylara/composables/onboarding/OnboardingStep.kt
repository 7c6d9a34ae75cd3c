/*
 * A closed set of onboarding steps, each a singleton object: notifications and registration.
 */
package com.cylara.composables.onboarding

sealed class OnboardingStep {
    object Notifications: OnboardingStep()
    object Registration: OnboardingStep()
}
