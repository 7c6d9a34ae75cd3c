/*
 * Turns subscription view-model events into UI effects: navigation on the NavHostController,
 * snackbars on the SnackbarHostState, or setting the profile-sheet flag. As a FlowCollector, it
 * handles each event inside emit, one at a time. Navigation events pick their back-stack handling
 * from the event's type. Route templates get values put into their placeholders. Because
 * showSnackbar suspends until the snackbar is dismissed, the next event waits until then.
 */
package com.cylara.composables.subscriptions

import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.cylara.composables.subscriptions.SubscriptionViewModel.Event
import com.cylara.composables.subscriptions.SubscriptionViewModel.Event.NavigationType
import com.cylara.composables.subscriptions.SubscriptionViewModel.Event.SocialType
import com.cylara.instrumentation.NBCLog
import kotlinx.coroutines.flow.FlowCollector

/**
 * Event collector for subscription events.
 * Determines navigation logic based on event type and current context.
 */
internal class SubscriptionEventCollector(
    private val navController: NavHostController,
    private val viewModel: SubscriptionViewModel,
    private val snackbarHostState: SnackbarHostState,
    private val isLargeLayout: Boolean,
    private val showProfileSheet: MutableState<Boolean>,
) : FlowCollector<Event> {

    override suspend fun emit(event: Event) {
        when (event) {
            is Event.Navigation -> {
                val route = event.screen.route
                // The state is read only for the log line and does not affect where navigation
                // goes.
                val state = viewModel.state.value
                NBCLog.d(
                    "SUBSCRIPTION_FLOW",
                    "Navigation: $route, type: ${event.type}, context: $state"
                )

                navController.navigate(
                    route
                ) {
                    when (event.type) {
                        NavigationType.CLEAR_BACKSTACK -> {
                            // Clear entire backstack and add new route
                            popUpTo(0) { inclusive = true }
                            launchSingleTop = true
                        }

                        NavigationType.REPLACE -> {
                            // Remove 1 screen from backstack and add new
                            val currentRoute = navController.currentDestination?.route
                            popUpTo(currentRoute ?: event.screen.route) {
                                inclusive = true
                            }
                            launchSingleTop = true
                        }

                        else -> {
                            // Keep existing backstack and add new screen
                        }
                    }
                }
            }

            is Event.SocialSignIn -> {
                // Only APPLE navigates; any other social type is dropped without logging.
                when (event.type) {
                    SocialType.APPLE -> {
                        navController.navigate(SubscriptionScreen.SocialSignIn.AppleWebView.route)
                    }

                    else -> Unit
                }
            }

            is Event.ConfirmCode -> {
                val emailEncoded = Uri.encode(event.email)
                val route = SubscriptionScreen.ConfirmCodeScreen.route.replace(
                    "{email}",
                    emailEncoded
                )
                navController.navigate(
                    route
                )
            }

            is Event.NavigateBack -> {
                navController.popBackStack()
            }

            is Event.ShowProfileSheet -> {
                // On a large layout the profile is a navigation destination. Otherwise the shared
                // flag is set to true, and this collector never sets it back to false.
                if (isLargeLayout) {
                    navController.navigate(SubscriptionScreen.ProfileSheet.route)
                } else {
                    showProfileSheet.value = true
                }
            }

            is Event.Error -> {
                NBCLog.e("SUBSCRIPTIONS", "Error: ${event.message}")
                // The error is always logged, but a null or blank message shows no snackbar.
                event.message?.takeIf { it.isNotBlank() }?.let { message ->
                    snackbarHostState.showSnackbar(message)
                }
            }

            is Event.Message -> {
                NBCLog.d("SUBSCRIPTIONS", "Message: ${event.message}")
                event.message?.takeIf { it.isNotBlank() }?.let { message ->
                    snackbarHostState.showSnackbar(message)
                }
            }

            is Event.ShowSnackbarWithError -> {
                NBCLog.e("SUBSCRIPTIONS", "Error: ${event.visuals.message}")
                snackbarHostState.showSnackbar(event.visuals)
            }

            is Event.SignInError -> {
                NBCLog.e("SUBSCRIPTIONS", "Error: ${event.message}")
                // Blank messages are filtered the same way as in Error. Here the text is wrapped
                // in SnackbarVisualsWithError with true as its second argument.
                event.message?.takeIf { it.isNotBlank() }?.let { message ->
                    val visuals = SnackbarVisualsWithError(message, true)
                    snackbarHostState.showSnackbar(visuals)
                }
            }

            is Event.PurchaseError -> {
                navController.navigate(
                    SubscriptionScreen.PurchaseError.route
                        .replace("{responseCode}", event.error.code.toString())
                )
            }

            is Event.PurchaseCancelled -> {
                val subscription = event.subscription
                // With a subscription, its id fills {productId} on the cancelled screen. With
                // none, navigation falls back to the purchase error screen with a fixed response
                // code of 1.
                navController.navigate(
                    subscription?.let {
                        SubscriptionScreen.PurchaseCancelled.route
                            .replace("{productId}", it.id)
                    } ?: SubscriptionScreen.PurchaseError.route
                        .replace("{responseCode}", "1")
                )
            }

            else -> Unit
        }
    }

}
