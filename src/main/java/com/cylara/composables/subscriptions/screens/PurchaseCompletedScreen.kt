/*
 * Shows a post-purchase confirmation. The stateful entry point collects the subscription view
 * model's state, passes the email down, and wires Continue so that it logs a page click and then
 * asks the view model to show content preferences. The private content composable holds no state
 * and lays out a centered headline, the confirmation text and a full-width button.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.analytics.NBCAnalytics
import com.cylara.composables.PrimaryButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.SubscriptionViewModel

@Composable
fun PurchaseCompletedScreen(
    viewModel: SubscriptionViewModel,
    navController: NavController,
    analytics: NBCAnalytics,
    modifier: Modifier = Modifier,
) {
    // Collection pauses when the lifecycle drops below started, and reading state.value during
    // composition makes the screen recompose when the email changes.
    val state = viewModel.state.collectAsStateWithLifecycle()
    // The analytics click is tracked before the view model call, so the event is logged before the
    // preferences screen is requested.
    PurchaseCompletedScreenContent(
        onContinue = {
            analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE.value)
            viewModel.showContentPreferencesScreen()
        },
        email = state.value.email,
        modifier = modifier
            .fillMaxSize(),
    )
}

@Composable
private fun PurchaseCompletedScreenContent(
    onContinue: () -> Unit,
    email: String?,
    modifier: Modifier = Modifier,
) {
    // The outer spacedBy with CenterVertically centers the text block and the button as one group,
    // 42dp apart, inside the full-size column.
    Column(
        modifier = modifier.padding(horizontal = 17.dp),
        verticalArrangement = Arrangement.spacedBy(42.dp, alignment = Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                text = "Thank you for subscribing to NBC News!",
                color = Color.Black,
                textAlign = TextAlign.Center,
                style = TextStyles.headline1(false),
            )
            Text(
                text = buildString {
                    append("A confirmation email will be sent to\n")
                    // The email comes straight from state; a missing email is shown as an empty
                    // line.
                    append(email.orEmpty())
                    append("\n\n")
                    append("Next, set up your Account Preferences.")
                },
                color = Color.Black,
                textAlign = TextAlign.Center,
                style = TextStyles.tertiaryText(),
            )
        }
        // The button only invokes the supplied callback; tracking and the screen change live in
        // the caller's lambda.
        PrimaryButton(
            text = "Continue",
            onClick = onContinue,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
