package com.cylara.fragments

import android.content.Context
import android.view.View
import com.airbnb.lottie.LottieAnimationView

/**
 * One page of the first-run onboarding: its animated icon (in the onboarding layout), whether it is
 * already done ([shouldSkip]), and the page view that the step list shows for it.
 */
class OnboardingStep(
    val icon: LottieAnimationView,
    val shouldSkip: Boolean,
    private val pageView: (Context) -> View
) {
    /** Where the icon sits before it is brought up to the guideline (its laid-out position). */
    val initialY: Float = icon.y

    fun createView(context: Context): View = pageView(context)
}
