/*
 * Names each action the user can take on the profile screen as one sealed type, so a when over
 * them can be checked for completeness. Most actions carry no data. Three carry the provider, zip
 * code or saved article they concern.
 */
package com.cylara.fragments.v2

import com.cylara.model.structures.Story

/** What the user did on the profile screen; [ProfileFragment] turns each into a launch. */
sealed interface ProfileEvent {
    data object BackClicked : ProfileEvent
    data object SettingsClicked : ProfileEvent
    data object SignInClicked : ProfileEvent
    data class SocialSignInClicked(val provider: String) : ProfileEvent
    data object SubscribeClicked : ProfileEvent
    data object RegistrationClicked : ProfileEvent
    data object SavedArticlesClicked : ProfileEvent
    data object ViewSampleNewsletterClicked : ProfileEvent
    data class ZipCodeChanged(val zipCode: String) : ProfileEvent
    data object MyProfileClicked : ProfileEvent
    data object InterestsClicked : ProfileEvent
    data object ManageNewslettersClicked : ProfileEvent
    data object ManageOrCancelSubscriptionClicked : ProfileEvent
    data class ViewSavedArticleClicked(val article: Story) : ProfileEvent
    data object ShowProfileSheetClicked : ProfileEvent
}
