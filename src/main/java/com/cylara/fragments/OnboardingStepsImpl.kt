package com.cylara.fragments

import com.airbnb.lottie.LottieAnimationView
import com.cylara.databinding.OnboardingFragmentBinding
import com.cylara.utils.UserConfigs
import com.cylara.views.onboarding.OnboardingEmailStepView
import com.cylara.views.onboarding.OnboardingLocationStepView

/**
 * The onboarding's steps, in order: location, then e-mail; each is skipped when its data was
 * already given. [icons] are all icons of the layout, the intro's first.
 */
class OnboardingStepsImpl(binding: OnboardingFragmentBinding) {

    val icons: List<LottieAnimationView> = listOf(binding.icon0, binding.icon1, binding.icon2)

    val steps: List<OnboardingStep> = listOf(
        OnboardingStep(binding.icon1, UserConfigs.locationSubmitted()) { OnboardingLocationStepView(it) },
        OnboardingStep(binding.icon2, UserConfigs.emailSubmitted()) { OnboardingEmailStepView(it) },
    )
}
