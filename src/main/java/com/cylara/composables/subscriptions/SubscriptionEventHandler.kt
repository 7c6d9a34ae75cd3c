/*
 * Bridges the subscription view model's one-off events to work that needs an Activity. Purchases
 * start the billing flow, Google sign-in runs the social auth flow and sends its result back to
 * the view model, and close or cancel calls onClose. The Activity is fetched from the provider at
 * each event rather than held, and a missing Activity stops the action.
 */
package com.cylara.composables.subscriptions

import android.app.Activity
import com.cylara.auth.factory.GoogleAuthResult
import com.cylara.auth.factory.SocialAuth
import com.cylara.instrumentation.NBCLog
import com.cylara.subscriptions.models.Subscription
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SubscriptionEventHandler(
    private val viewModel: SubscriptionViewModel,
    private val socialAuth: SocialAuth,
    private val activityProvider: () -> Activity?,
    private val onClose: () -> Unit
) {

    /**
     * Each call starts another collector in the scope, so calling it twice handles every event
     * twice; collection lasts until the scope is cancelled.
     */
    fun collectEvents(scope: CoroutineScope) {
        scope.launch {
            viewModel.events.collect { event ->
                when (event) {
                    is SubscriptionViewModel.Event.Purchase -> handlePurchase(
                        event.subscription,
                        event.token
                    )

                    is SubscriptionViewModel.Event.SocialSignIn -> when (event.type) {
                        SubscriptionViewModel.Event.SocialType.GOOGLE -> handleGoogleSignIn()
                        // Apple sign-in runs in the flow's own web view screen.
                        SubscriptionViewModel.Event.SocialType.APPLE -> Unit
                    }

                    is SubscriptionViewModel.Event.Close,
                    is SubscriptionViewModel.Event.Cancel -> onClose()

                    else -> Unit
                }
            }
        }
    }

    /**
     * Needs a loaded session with a user id; if the provider returns no Activity, the purchase is
     * dropped without a log entry.
     */
    private fun handlePurchase(subscription: Subscription, token: String) {
        val session = viewModel.session.value
        val accountId = session?.bedrockUser?.userId

        if (session != null && accountId != null) {
            activityProvider()?.let { activity ->
                viewModel.launchBillingFlow(
                    activity = activity,
                    userId = accountId,
                    subscription = subscription,
                    token = token
                )
            }
        } else {
            NBCLog.e(
                "SUBSCRIPTIONS",
                "Unable to launch billing flow. Data loaded: ${session != null}, accountId: $accountId"
            )
        }
    }

    private fun handleGoogleSignIn() {
        val activity = activityProvider()
        if (activity == null) {
            NBCLog.e("SUBSCRIPTIONS", "handleGoogleSignIn: Activity is null")
            return
        }

        // The result is handled as cancelled, error or success; only success reaches the view
        // model, and the other two are just logged.
        socialAuth.launchSignIn(activity) { result ->
            when (result) {
                is GoogleAuthResult.Cancelled -> {
                    NBCLog.e("MANAGE_PROFILE", "handleGoogleSignIn: Cancelled")
                }

                is GoogleAuthResult.Error -> {
                    NBCLog.e("MANAGE_PROFILE", "handleGoogleSignIn::onError: ${result.message}", result.exception)
                }

                is GoogleAuthResult.Success -> {
                    val user = result.user
                    NBCLog.d(
                        "MANAGE_PROFILE",
                        "parseCredentialResponse::onSuccess: ${user.email}"
                    )
                    // Hands the Google id token and profile fields to the view model, tagged as
                    // GOOGLE.
                    viewModel.socialSignin(
                        idToken = user.idToken,
                        email = user.email,
                        socialType = SubscriptionViewModel.Event.SocialType.GOOGLE,
                        firstName = user.firstName,
                        lastName = user.lastName
                    )
                }
            }
        }
    }
}
