/*
 * Renders the Google sign-in step of the subscription flow: a header, a short explanation, a
 * legal-agreement checkbox, and a Google button that is enabled only once the checkbox is ticked.
 * GoogleSignInScreen connects the stateless content to the view model and analytics, while
 * GoogleSignInContent keeps only the consent flag as local state. Because that flag uses remember,
 * it starts unchecked again whenever the content leaves composition.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.runtime.setValue
import androidx.compose.runtime.getValue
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
import com.cylara.composables.GoogleSignInButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.LocalAnalytics
import com.cylara.composables.subscriptions.SubscriptionViewModel
import com.cylara.composables.subscriptions.components.Header
import com.cylara.composables.subscriptions.components.LegalAgreement

@Composable
fun GoogleSignInScreen(
    viewModel: SubscriptionViewModel,
    navController: NavController,
    modifier: Modifier = Modifier
) {
    // The composition local is read here in composable scope, because the click lambda below is
    // not composable and cannot read it.
    val analytics = LocalAnalytics.current

    // On a sign-in tap the page-click event is recorded before signInWithGoogle is called.
    GoogleSignInContent(
        onLegalLinkClick = { url ->
            viewModel.onLegalLinkClick(url)
        },
        onSignInClick = {
            analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE_WITH_GOOGLE.value)
            viewModel.signInWithGoogle()
        },
        modifier = modifier.fillMaxWidth()
    )
}

/**
 * The Boolean returned by onLegalLinkClick is passed unchanged to LegalAgreement's onLinkClick.
 */
@Composable
internal fun GoogleSignInContent(
    onLegalLinkClick: (String) -> Boolean,
    onSignInClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The sign-in button stays disabled until the legal agreement is accepted
    var consent by remember { mutableStateOf(false) }

    // Applying verticalScroll before padding lets the padding scroll with the content. The
    // horizontal insets add up: 34dp here plus 10dp on the inner column puts the checkbox and
    // button 44dp from each edge, and the explanation text 54dp.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(
                horizontal = 34.dp,
                vertical = 10.dp
            ),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Header("Before we get started...", null)

                Text(
                    text = "Just a quick check to make sure you’re on board with our terms and conditions",
                    modifier = Modifier
                        .padding(horizontal = 10.dp),
                    style = TextStyles.tertiaryText()
                )
            }

            // stringResource is composable, so the label is resolved here rather than inside
            // LegalAgreement's callbacks.
            val continueWithGoogleLegalAction = stringResource(R.string.subscription_continue_with_google_legal_action)
            // Checking the box writes consent, and the recomposition that follows flips the
            // button's enabled state.
            LegalAgreement(
                action = continueWithGoogleLegalAction,
                checked = consent,
                onCheckedChange = { consent = it },
                onLinkClick = onLegalLinkClick,
                modifier = Modifier.fillMaxWidth()
            )

            // While consent is false, onSignInClick cannot fire, so neither the analytics event
            // nor sign-in happens before agreement.
            GoogleSignInButton(
                onClick = onSignInClick,
                enabled = consent,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
