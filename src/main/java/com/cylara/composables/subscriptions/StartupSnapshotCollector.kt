/*
 * Applies each startup snapshot to the view model's shared state. It sorts the configured
 * subscription options by position and pairs them with purchased subscriptions. It then rebuilds
 * the view state from the profile, session and user config, keeping the sign-in flow's flags from
 * the current state. Results go to the subscriptions, country code, session and state holders,
 * with state written last.
 */
package com.cylara.composables.subscriptions

import com.dalvolia.bedrock.v4.client.profile.model.GetProfileResponse
import com.dalvolia.bedrock.v4.session.BedrockUser
import com.dalvolia.bedrock.v4.session.UserSession
import com.cylara.composables.subscriptions.repositories.UserSessionProfile
import com.cylara.model.structures.Config
import com.cylara.subscriptions.models.Subscription
import kotlinx.coroutines.flow.FlowCollector

internal class StartupSnapshotCollector(
    private val viewModel: SubscriptionViewModel
) : FlowCollector<SubscriptionViewModel.StartupSnapshot> {
    override suspend fun emit(value: SubscriptionViewModel.StartupSnapshot) {
        val (profile, subscriptionsResult, countryCode, info) = value
        val session = profile?.session
        val profileModel = profile?.profile
        val bedrockUser = session?.bedrockUser
        // Sorting first fixes the order of option ids, which associateBy and the later map keep as
        // insertion order.
        val subscriptionOptions = info.subscriptionOptions.sortedWith(SubscriptionOptionPositionComparator())
        val subscriptionOptionMap = subscriptionOptions.associateBy { it.id }
        // A failed purchase query counts as no subscriptions, so getOrThrow is reached only on
        // success.
        val subscriptions = if (subscriptionsResult.isFailure) emptyList() else subscriptionsResult.getOrThrow()
        // Pair each purchased subscription with its configured option, keeping the option order
        val subscriptionMap = subscriptionOptionMap.keys.mapNotNull { id ->
            val subscription = subscriptions.find { it.id == id }
            // Options with no matching subscription are dropped, e.g. options A, B and C with only
            // C bought give a single entry pairing C with its option.
            if (subscription == null) return@mapNotNull null
            subscription to subscriptionOptionMap.getValue(id)
        }.toMap()
        // Flags owned by the sign-in flow are carried over from the current state so a new snapshot
        // does not reset them.
        val heldState = SubscriptionViewModel.ViewState(
            isInitialized = true,
            isLoadingUserData = false,
            error = false,
            isRegistered = bedrockUser != null,
            isSigningIn = viewModel._state.value.isSigningIn,
            isSubscribed = viewModel.repository.isSubscribed(),
            isNewAccount = viewModel._state.value.isNewAccount,
            email = profileModel?.email.orEmpty(),
            firstName = profileModel?.firstName.orEmpty(),
            isUpdatingProfile = false,
            subscriptionFlow = viewModel._state.value.subscriptionFlow,
            locationSubmitted = viewModel.userConfigProvider.locationSubmitted(),
            hasVerifiedEmail = bedrockUser?.isEmailVerified == true,
            isSubscriptionSelected = viewModel._state.value.isSubscriptionSelected,
            firstNameSkipped = viewModel.userConfigProvider.firstNameSkipped(),
            locationSkipped = viewModel.userConfigProvider.locationSkipped()
        )


        // State is written last, after the subscriptions, country code and session it describes.
        viewModel._subscriptions.value = subscriptionMap
        viewModel._countryCode.value = countryCode
        viewModel._session.value = session
        viewModel._state.value = heldState
    }

}
