/*
 * Shows the passcode-confirmation step for one email: verify and resend taps are logged to
 * analytics and passed to the view model, while Error events from the view model's stream set the
 * error state shown by the content.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.composables.subscriptions.LocalAnalytics
import com.cylara.composables.subscriptions.SubscriptionViewModel

@Composable
fun ConfirmCodeScreen(viewModel: SubscriptionViewModel, email: String, navController: NavController, modifier: Modifier = Modifier) {
    val analytics = LocalAnalytics.current
    // remember keeps the flag across recompositions; it starts false and is cleared before each
    // verify attempt, but not on resend.
    val isError = remember { mutableStateOf(false) }

    // Keyed on viewModel, so collection restarts only when a different view model is passed, and
    // is cancelled when the screen leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            if (event is SubscriptionViewModel.Event.Error) {
                // Only Error events change state here; other events are ignored.
                isError.value = true
            }
        }
    }
    VerifyEmailContent(
        email = email,
        onVerifyPasscode = { code ->
            analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE.value)
            isError.value = false
            viewModel.verifyPasscode(email, code)
        },
        onResendPasscode = {
            analytics.trackPageClick(AnalyticsPageClickedType.RESEND_CODE.value)
            viewModel.onRequestPasscode(email)
        },
        modifier = modifier,
        isError = isError.value,
        // sixth parameter of VerifyEmailContent, passed explicitly as true
        true
    )
}
