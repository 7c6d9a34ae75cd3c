/*
 * Shows a scrollable screen where the user ticks a legal agreement and then signs in with Apple.
 * AppleSignInScreen connects AppleSignInContent to the view model and analytics.
 * AppleSignInContent keeps the checkbox state itself and passes it to AppleSignInButton as
 * termsAccepted.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.cylara.R
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.composables.AppleSignInButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.LocalAnalytics
import com.cylara.composables.subscriptions.SubscriptionViewModel
import com.cylara.composables.subscriptions.components.Header
import com.cylara.composables.subscriptions.components.LegalAgreement

/**
 * Legal link clicks go straight to the view model. A sign-in click first records a
 * CONTINUE_WITH_APPLE page click and then calls signInWithApple.
 */
@Composable
fun AppleSignInScreen(
    viewModel: SubscriptionViewModel,
    navController: NavController,
    modifier: Modifier = Modifier,
) {
    // A CompositionLocal can only be read during composition, so the analytics instance is
    // captured here for use inside the onSignIn lambda.
    val analytics = LocalAnalytics.current
    AppleSignInContent(
        onLegalLinkClick = {
            viewModel.onLegalLinkClick(it)
        },
        onSignIn = {
            analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE_WITH_APPLE.value)
            viewModel.signInWithApple()
        },
        modifier = modifier,
    )
}

/**
 * Takes only callbacks, so it needs no view model. The Boolean from onLegalLinkClick is handed
 * unchanged to LegalAgreement.
 */
@Composable
internal fun AppleSignInContent(
    onLegalLinkClick: (String) -> Boolean,
    onSignIn: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember keeps the value across recompositions but not across configuration changes. It
    // starts false, so the agreement is unticked each time the screen enters composition.
    val termsAccepted = remember { mutableStateOf(false) }
    // verticalScroll comes before padding, so the padding is applied inside the scrolling content.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 34.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Header(
                    "Before we get started...",
                    null,
                )
                Text(
                    "Just a quick check to make sure you’re on board with our terms and conditions",
                    modifier = Modifier.padding(horizontal = 10.dp),
                    style = TextStyles.tertiaryText(),
                )
            }
            // stringResource must be called during composition, which is why the text is resolved
            // here rather than inside a callback.
            val actionText = stringResource(R.string.subscription_continue_with_apple_legal_action)
            // Checkbox state is passed down as a value and written back only through onCheckedChange,
            // keeping termsAccepted the single source of truth.
            LegalAgreement(
                action = actionText,
                checked = termsAccepted.value,
                onCheckedChange = { currentValue ->
                    termsAccepted.value = currentValue
                },
                modifier = Modifier.fillMaxWidth(),
                onLinkClick = onLegalLinkClick,
            )
            // termsAccepted.value is read during composition, so toggling the checkbox recomposes
            // the button with the new value.
            AppleSignInButton(
                onClick = onSignIn,
                modifier = Modifier.fillMaxWidth(),
                termsAccepted = termsAccepted.value,
            )
        }
    }
}
