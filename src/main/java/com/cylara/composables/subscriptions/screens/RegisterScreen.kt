/*
 * Builds the registration screen, where users pick a way to create a profile or sign in.
 * RegisterScreen collects the view model's subscription info as lifecycle-aware state and turns
 * each user action into a remembered lambda that logs an analytics page click before it calls the
 * view model. It then passes the state and these callbacks to RegisterContent, which holds no
 * state of its own and lays out a scrollable column. The column holds a header, an HTML
 * explanation with tracked links, a sign-in prompt, an optional subtitle, value props, an email
 * button, a separator, other sign-in buttons and an optional skip button.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cylara.R
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.composables.OrSeparator
import com.cylara.composables.PrimaryButton
import com.cylara.composables.RegisterTestTags
import com.cylara.composables.SubscriptionTextButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.SubscriptionViewModel
import com.cylara.composables.subscriptions.analyticsLinkListener
import com.cylara.composables.subscriptions.buildAnnotatedHtmlString
import com.cylara.composables.subscriptions.components.Header
import com.cylara.composables.subscriptions.components.MoreButtons
import com.cylara.composables.subscriptions.LocalAnalytics
import com.cylara.model.structures.Config
import com.cylara.ui.theme.SubscriptionColorTheme

/**
 * Connects the view model to RegisterContent. Each callback is remembered against the objects it
 * captures, so its identity stays stable across recompositions and does not force children to
 * recompose for no reason.
 */
@Composable
fun RegisterScreen(
    viewModel: SubscriptionViewModel,
    modifier: Modifier = Modifier,
) {
    val analytics = LocalAnalytics.current
    val firstInstall = viewModel.isFirstInstall
    val hideSkipButton = viewModel.hideSkipButton()
    val state by viewModel.subscriptionInfoState.collectAsStateWithLifecycle()
    // Skip is offered only on a first install that the view model does not mark as hiding the
    // button. A null here is the signal that makes RegisterContent leave the skip button out
    // completely.
    val onSkip = if (firstInstall && !hideSkipButton) {
        remember(viewModel) { { viewModel.onSkipRegistration() } }
    } else {
        null
    }
    // The page click is logged before the account flow starts, so the event is recorded even if
    // onCreateAccount navigates away.
    val onContinueWithEmail = remember(analytics, viewModel) {
        {
            analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE_WITH_EMAIL.value)
            viewModel.onCreateAccount(shouldBypassConfiguration = true)
        }
    }
    val onSignInWithApple = remember(analytics, viewModel) {
        {
            analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE_WITH_APPLE.value)
            viewModel.onSignInWithApple()
        }
    }
    val onSignInWithGoogle = remember(analytics, viewModel) {
        {
            analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE_WITH_GOOGLE.value)
            viewModel.onSignInWithGoogle()
        }
    }
    // Mirrors the email path: it logs SIGN_IN and then calls onSignIn with the same bypass flag
    // that onCreateAccount receives.
    val onSignIn = remember(analytics, viewModel) {
        {
            analytics.trackPageClick(AnalyticsPageClickedType.SIGN_IN.value)
            viewModel.onSignIn(shouldBypassConfiguration = true)
        }
    }
    // Logs no analytics here; RegisterContent wraps this handler in analyticsLinkListener instead.
    // The Boolean result comes straight from viewModel.onLegalLinkClick.
    val onLegalLinkClick = remember(viewModel) {
        { url: String -> viewModel.onLegalLinkClick(url) }
    }

    RegisterContent(
        subscriptionInfo = state,
        onContinueWithEmail = onContinueWithEmail,
        onSignInWithApple = onSignInWithApple,
        onSignInWithGoogle = onSignInWithGoogle,
        onSignIn = onSignIn,
        onSkip = onSkip,
        onLegalLinkClick = onLegalLinkClick,
        modifier = modifier.testTag("register-screen")
    )
}

/**
 * Shows the title and subtitle centred and substitutes the registration string resources only when
 * a value is null. A non-null value is shown as given, and the text styles override size, line
 * height and alignment on top of the shared header styles.
 */
@Composable
private fun CreateProfileHeader(
    title: String?,
    subtitle: String?,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Header(
            title = title ?: stringResource(R.string.registration_title),
            subtitle = subtitle ?: stringResource(R.string.registration_subtitle),
            modifier = Modifier
                .testTag("register-header")
                .fillMaxWidth(),
            titleStyle = TextStyles.subscriptionHeaderTitle().copy(
                fontSize = 30.sp,
                letterSpacing = TextUnit.Unspecified,
                lineHeight = 34.sp,
                textAlign = TextAlign.Center
            ),
            subtitleStyle = TextStyles.subscriptionHeaderSubtitle().copy(
                fontSize = 20.sp,
                letterSpacing = TextUnit.Unspecified,
                lineHeight = 24.sp,
                textAlign = TextAlign.Center
            )
        )
    }
}

/**
 * Takes plain state and callbacks only, so it can be previewed or tested without a view model. A
 * null onSkip hides the skip button.
 */
@Composable
fun RegisterContent(
    subscriptionInfo: Config.SubscriptionInfo,
    onContinueWithEmail: () -> Unit,
    onSignInWithApple: () -> Unit,
    onSignInWithGoogle: () -> Unit,
    onSignIn: () -> Unit,
    onSkip: (() -> Unit)?,
    onLegalLinkClick: (String) -> Boolean,
    modifier: Modifier = Modifier
) {
    // Scrolling is applied before the padding, so the 30dp side padding and 24dp bottom padding
    // lie inside the scrollable area and move with the content.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 30.dp)
            .fillMaxWidth()
            .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The subtitle is a non-null literal, so the fallback in CreateProfileHeader never applies
        // here. The registration subtitle from the config is shown separately further down, under
        // the sign-in row.
        CreateProfileHeader(
            title = subscriptionInfo.registrationTitle,
            subtitle = "",
        )

        val analyticsHandler = analyticsLinkListener(onLegalLinkClick)
        // Uses the configured text, passed through format(), when it is present; otherwise it uses
        // the bundled resource. In both cases the string is treated as HTML.
        val whatIsProfileText =
            subscriptionInfo.createProfileSubtitle?.format()
                ?: stringResource(R.string.subscription_create_profile_subtitle)
        // Link taps in the converted text go through analyticsHandler, which wraps
        // onLegalLinkClick, and the links are drawn in the theme's navigation-link colour.
        val annotatedText = buildAnnotatedHtmlString(
            html = whatIsProfileText,
            listener = analyticsHandler,
            linkColor = SubscriptionColorTheme.color.navigationLink
        )

        Text(
            text = annotatedText,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .testTag("register-what-is-profile"),
            style = TextStyles.tertiaryText(includeFontPadding = false)
        )

        CreateProfileSignIn(
            onSignIn = onSignIn,
            modifier = Modifier
                .testTag("register-sign-in")
                .fillMaxWidth(),
        )

        // Shown only when the config provides a registration subtitle. Its style repeats the
        // header subtitle overrides so the two stay visually consistent.
        subscriptionInfo.registrationSubtitle?.let { subtitle ->
            Text(
                text = subtitle,
                textAlign = TextAlign.Center,
                style = TextStyles.subscriptionHeaderSubtitle().copy(
                    fontSize = 20.sp,
                    letterSpacing = TextUnit.Unspecified,
                    lineHeight = 24.sp,
                    textAlign = TextAlign.Center
                ),
            )
        }

        Column(
            modifier = Modifier
                .testTag("register-value-props")
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Each value prop gets a test tag derived from its index, so tests can address every
            // row. An empty list leaves this column empty but still present.
            subscriptionInfo.registrationValueProps.forEachIndexed { index, prop ->
                ValuePropView(
                    label = prop,
                    modifier = Modifier
                        .testTag(RegisterTestTags.valueProp(index))
                        .fillMaxWidth(),
                )
            }
        }

        // autoSize lets the button fit long localised labels without wrapping.
        PrimaryButton(
            text = stringResource(R.string.registration_continue_with_email),
            onClick = onContinueWithEmail,
            modifier = Modifier
                .testTag("register-continue-with-email")
                .fillMaxWidth(),
            autoSize = true,
        )

        OrSeparator(
            modifier = Modifier.fillMaxWidth(),
        )

        MoreButtons(
            onSignInWithApple = onSignInWithApple,
            onSignInWithGoogle = onSignInWithGoogle
        )

        // onSkip is smart-cast to non-null inside the block and passed directly as the click
        // handler.
        onSkip?.let {
            SubscriptionTextButton(
                text = stringResource(R.string.skip),
                modifier = Modifier
                    .testTag("register-skip"),
                onClick = onSkip,
            )
        }
    }
}

/**
 * Places the "already have a profile" text next to a sign-in text button. The FlowRow moves the
 * button onto a second line when the row is too narrow, and keeps both lines centred with small
 * gaps between them.
 */
@Composable
fun CreateProfileSignIn(
    onSignIn: () -> Unit,
    modifier: Modifier = Modifier
) {
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterVertically)
    ) {
        Text(
            modifier = Modifier.align(Alignment.CenterVertically),
            text = stringResource(R.string.registration_already_have_profile),
            style = TextStyles.tertiaryText(includeFontPadding = false)
        )

        SubscriptionTextButton(
            text = stringResource(R.string.subscription_create_account_secondary_action),
            modifier = Modifier.testTag("register-sign-in-text-button"),
            onClick = onSignIn,
        )
    }
}
