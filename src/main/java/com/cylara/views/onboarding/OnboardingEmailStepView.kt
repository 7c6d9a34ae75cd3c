/*
 * Shows an onboarding step that takes an email, checks it when the submit button or the keyboard's
 * next action is used, stores it and swaps in a thank-you view. If an email was already stored,
 * init opens straight on the thank-you view with the confirm page name. Analytics are sent only
 * for a valid email.
 */
package com.cylara.views.onboarding

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import com.cylara.R
import com.cylara.analytics.PageNameComponent
import com.cylara.analytics.PageTitle
import com.cylara.databinding.OnboardingTextEntryStepBinding
import com.cylara.utils.EmailTextValidator
import com.cylara.utils.UserConfigs
import com.cylara.views.setGone

class OnboardingEmailStepView(
    context: Context,
    attr: AttributeSet? = null,
) : OnboardingStepBaseView(context, attr) {

    private var binding: OnboardingTextEntryStepBinding

    init {
        pageTitle = PageTitle.EMAIL
        binding = OnboardingTextEntryStepBinding.inflate(LayoutInflater.from(context), this, true)
        binding.useLocationButton.importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        // Checked once at construction, so a later change to the stored state does not update this
        // view.
        if (UserConfigs.emailSubmitted()) {
            binding.thanksView.root.setGone(false)
            binding.itemsContainer.setGone(true)
            pageName = mutableListOf(PageNameComponent.CONFIRM)
        }
        binding.run {
            submitButton.setOnClickListener {
                val email = mainEditText.text?.toString()?.trim() ?: ""
                if (EmailTextValidator.validate(email)) {
                    errorTextView.setGone(true)
                    startFadeAnimation(binding.thanksView.root)
                    UserConfigs.setUserEmail(email)
                    // The page name is set before tracking so the event is logged under the
                    // confirm component.
                    pageName = mutableListOf(PageNameComponent.CONFIRM)
                    eventTracker.trackOnboardingPage(pageTitle, pageName)
                    eventTracker.trackEmailSubscribedEvent(email)
                } else {
                    errorTextView.setGone(false)
                }
                // Runs for both valid and invalid input.
                listener?.get()?.onEditingFinishedEvent(this@OnboardingEmailStepView)
            }

            // The keyboard's "next" action submits the entered email
            mainEditText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Goes through the click handler so both paths share validation and tracking.
                    submitButton.callOnClick()
                }
                // Returning true marks every editor action as handled, not just next.
                return@setOnEditorActionListener true
            }
        }
        setupThankYouView()
    }

    private fun setupThankYouView() {
        binding.thanksView.subtitleText.text =
            context.getString(R.string.onboarding_email_thanks_note)
    }
}
