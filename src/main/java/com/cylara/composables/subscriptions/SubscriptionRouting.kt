/*
 * Picks the next subscription screen after each step of the flow, using only the passed ViewState.
 * Each method branches on state.subscriptionFlow and on flags such as registration, subscription,
 * email verification and selection, except afterFirstName and afterContentPreferences, which look
 * mainly at location flags. The nullable methods return null for some combinations, and callers
 * must handle that instead of navigating.
 */
package com.cylara.composables.subscriptions

import com.cylara.composables.subscriptions.SubscriptionViewModel.ViewState

internal object SubscriptionRouting {

    private fun logRouting() {
    }

    fun getEntryPoint(state: ViewState): SubscriptionScreen {
        logRouting()
        return when (state.subscriptionFlow) {
            // For example, a subscribed user with a blank firstName starts at FirstName, and a
            // subscribed user with a name starts at LocationScreen. A user who is registered but
            // not subscribed starts at Paywall.
            SubscriptionFlow.FirstInstall -> when {
                state.isSubscribed -> if (state.firstName.isBlank()) SubscriptionScreen.FirstName else SubscriptionScreen.LocationScreen
                state.isRegistered -> SubscriptionScreen.Paywall
                else -> SubscriptionScreen.Register
            }

            SubscriptionFlow.RegisteredToSubscribed -> if (state.isSubscribed) SubscriptionScreen.LoadingExperienceScreen else SubscriptionScreen.Paywall

            SubscriptionFlow.FreeToRegistered -> if (state.isRegistered) SubscriptionScreen.FirstName else SubscriptionScreen.Register

            SubscriptionFlow.FreeToSubscribed -> if (state.isSubscribed) SubscriptionScreen.FirstName else SubscriptionScreen.Paywall
        }
    }

    fun afterCreateAccount(state: ViewState): SubscriptionScreen {
        logRouting()
        // An unverified email wins in every flow, so the flow-specific routes below are reached
        // only once hasVerifiedEmail is true.
        if (!state.hasVerifiedEmail) return SubscriptionScreen.VerifyEmail
        return when (state.subscriptionFlow) {
            SubscriptionFlow.FirstInstall -> SubscriptionScreen.Paywall

            // A subscription already picked on the paywall goes straight to confirmation;
            // otherwise the user returns to the paywall.
            SubscriptionFlow.RegisteredToSubscribed -> if (state.isSubscriptionSelected) SubscriptionScreen.ConfirmSubscriptionScreen else SubscriptionScreen.Paywall

            SubscriptionFlow.FreeToRegistered -> SubscriptionScreen.FirstName

            SubscriptionFlow.FreeToSubscribed -> if (state.isSubscriptionSelected) SubscriptionScreen.ConfirmSubscriptionScreen else SubscriptionScreen.Paywall
        }
    }

    fun afterSubscription(state: ViewState): SubscriptionScreen {
        logRouting()
        return when (state.subscriptionFlow) {
            // FirstInstall and FreeToSubscribed collect a first name after subscribing; the other
            // two flows go straight to loading.
            SubscriptionFlow.FirstInstall,
            SubscriptionFlow.FreeToSubscribed -> SubscriptionScreen.FirstName
            SubscriptionFlow.FreeToRegistered,
            SubscriptionFlow.RegisteredToSubscribed -> SubscriptionScreen.LoadingExperienceScreen
        }
    }

    fun afterVerifyPasscode(state: ViewState): SubscriptionScreen? {
        logRouting()
        return when (state.subscriptionFlow) {
            // Null here means either a subscribed FirstInstall user or an already registered
            // FreeToRegistered user.
            SubscriptionFlow.FirstInstall -> if (state.isSubscribed) null else SubscriptionScreen.Paywall

            SubscriptionFlow.RegisteredToSubscribed -> if (state.isSubscriptionSelected) SubscriptionScreen.ConfirmSubscriptionScreen else SubscriptionScreen.Paywall

            SubscriptionFlow.FreeToRegistered -> if (state.isRegistered) null else SubscriptionScreen.FirstName

            SubscriptionFlow.FreeToSubscribed ->
                when {
                    state.isSubscribed -> SubscriptionScreen.SignInSuccessScreen
                    state.isSigningIn -> SubscriptionScreen.Paywall
                    state.isSubscriptionSelected -> SubscriptionScreen.ConfirmSubscriptionScreen
                    else -> SubscriptionScreen.Paywall
                }
        }
    }

    fun afterPaywallSubscriptionSelected(state: ViewState): SubscriptionScreen {
        logRouting()
        return when (state.subscriptionFlow) {
            SubscriptionFlow.RegisteredToSubscribed,
            SubscriptionFlow.FirstInstall -> when {
                // The checks run in order, so an unregistered user goes to SignIn even when the
                // email is unverified.
                !state.isRegistered -> SubscriptionScreen.SignIn
                !state.hasVerifiedEmail -> SubscriptionScreen.VerifyEmail
                else -> SubscriptionScreen.ConfirmSubscriptionScreen
            }
            SubscriptionFlow.FreeToSubscribed,
            SubscriptionFlow.FreeToRegistered -> when {
                // Signing in counts the same as being registered. For example, isSigningIn with an
                // unverified email gives VerifyEmail, and with neither flag the result is
                // CreateAccount.
                state.isSigningIn || state.isRegistered -> if (state.hasVerifiedEmail) SubscriptionScreen.ConfirmSubscriptionScreen else SubscriptionScreen.VerifyEmail
                else -> SubscriptionScreen.CreateAccount
            }
        }
    }

    fun afterSubscriptionCancelled(state: ViewState): SubscriptionScreen? {
        logRouting()
        return when (state.subscriptionFlow) {
            SubscriptionFlow.FirstInstall,
            SubscriptionFlow.FreeToSubscribed -> if (state.isSigningIn) null else SubscriptionScreen.FirstName
            SubscriptionFlow.FreeToRegistered,
            SubscriptionFlow.RegisteredToSubscribed -> null
        }
    }

    fun afterSignInClicked(state: ViewState): SubscriptionScreen? {
        logRouting()
        return when (state.subscriptionFlow) {
            // A subscribed FirstInstall user gets null, while FreeToSubscribed shows
            // SignInSuccessScreen in that case.
            SubscriptionFlow.FirstInstall -> when {
                state.isSubscribed -> null
                !state.hasVerifiedEmail -> SubscriptionScreen.VerifyEmail
                else -> SubscriptionScreen.Paywall
            }
            SubscriptionFlow.FreeToSubscribed -> when {
                state.isSubscribed -> SubscriptionScreen.SignInSuccessScreen
                !state.hasVerifiedEmail -> SubscriptionScreen.VerifyEmail
                else -> SubscriptionScreen.Paywall
            }
            SubscriptionFlow.RegisteredToSubscribed,
            SubscriptionFlow.FreeToRegistered -> null
        }
    }

    fun afterFirstName(state: ViewState): SubscriptionScreen {
        logRouting()
        return when {
            // A skipped location counts only in FirstInstall. For example, FreeToSubscribed with
            // locationSkipped and no submitted location still goes to LocationScreen.
            state.locationSubmitted || (state.subscriptionFlow == SubscriptionFlow.FirstInstall && state.locationSkipped) ->
                SubscriptionScreen.LoadingExperienceScreen
            else -> SubscriptionScreen.LocationScreen
        }
    }

    fun afterContentPreferences(state: ViewState): SubscriptionScreen {
        logRouting()
        // Only locationSubmitted is checked, so a skipped location still leads to LocationScreen.
        return if (!state.locationSubmitted) SubscriptionScreen.LocationScreen
        else SubscriptionScreen.LoadingExperienceScreen
    }

    fun backNavigationAfterVerifyEmail(state: ViewState): SubscriptionScreen {
        logRouting()
        return when (state.subscriptionFlow) {
            SubscriptionFlow.FirstInstall -> SubscriptionScreen.Paywall
            SubscriptionFlow.FreeToRegistered -> SubscriptionScreen.FirstName
            SubscriptionFlow.FreeToSubscribed -> SubscriptionScreen.Paywall
            SubscriptionFlow.RegisteredToSubscribed -> SubscriptionScreen.Paywall
        }
    }

    fun afterSkipPaywall(state: ViewState): SubscriptionScreen? {
        logRouting()
        // Outside FirstInstall this always returns null. Inside it, the first name is asked for
        // before the location, and the result is null once both are entered or skipped.
        return if (state.subscriptionFlow == SubscriptionFlow.FirstInstall) {
            when {
                // The double negation means firstName is empty, so a name of only spaces counts as
                // entered here.
                !state.firstName.isNotEmpty() && !state.firstNameSkipped -> SubscriptionScreen.FirstName
                !state.locationSubmitted && !state.locationSkipped -> SubscriptionScreen.LocationScreen
                else -> null
            }
        } else {
            null
        }
    }
}
