/*
 * Renders the success screens that end the subscription account flow: signed in, account created
 * (with or without a subscription payload) and password-reset link sent. Each public screen reads
 * the analytics tracker from LocalAnalytics and builds a click handler that logs the click and
 * then calls a SubscriptionViewModel method. It passes that handler to an internal content
 * composable with `fillMaxSize` applied. Most content composables end in the private
 * SuccessContent, which lays out one annotated text block above a single PrimaryButton. The
 * subscription variant builds its own layout and can take its legal copy from
 * LocalSubscriptionInfo.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.cylara.R
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.composables.PrimaryButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.LocalAnalytics
import com.cylara.composables.subscriptions.SubscriptionViewModel
import com.cylara.composables.subscriptions.buildAnnotatedHtmlString
import com.cylara.subscriptions.models.Subscription
import com.cylara.ui.theme.Blue40
import com.cylara.ui.theme.LocalSubscriptionInfo

// ---------------------------------------------------------------------------
// SignInSuccessScreen
// ---------------------------------------------------------------------------

/**
 * Sign-in success screen.
 *
 * Shows "You're in" / success body text with a "Continue" CTA that tracks the
 * click and closes the flow.
 */
@Composable
fun SignInSuccessScreen(
    viewModel: SubscriptionViewModel,
    navController: NavController,
    modifier: Modifier = Modifier,
) {
    // The tracker is read once while composing, and the click lambda captures it, so a click reads
    // no composition locals.
    val analytics = LocalAnalytics.current
    // The `fillMaxSize` modifier gives SuccessContent a full-height column, which its vertically
    // centered arrangement needs in order to center the text and button on screen.
    SignInSuccessContent(
        onClick = {
            analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE.value)
            viewModel.onClose()
        },
        modifier = modifier.fillMaxSize(),
    )
}

/**
 * Content-only form of the sign-in screen: it takes a plain callback, so it can be composed
 * without a view model or analytics.
 */
@Composable
internal fun SignInSuccessContent(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Debug dialog surfacing the stored sign-in token info.
    BedrockTokenInfoDebugDialog("Debug: Sign-In Token Info")

    // The title and body resolve from string resources on each composition, so they follow the
    // current locale.
    SuccessContent(
        title = stringResource(R.string.create_account_sign_in_youre_in_text),
        body = stringResource(R.string.create_account_sign_in_success_text),
        buttonText = stringResource(R.string.create_account_continue_text),
        onClick = onClick,
        modifier = modifier,
    )
}

// ---------------------------------------------------------------------------
// CreateAccountSuccessScreen
// ---------------------------------------------------------------------------

/**
 * Account-created success screen.
 */
@Composable
fun CreateAccountSuccessScreen(
    viewModel: SubscriptionViewModel,
    navController: NavController,
    modifier: Modifier = Modifier,
) {
    val analytics = LocalAnalytics.current
    // When present, the payload is a pair-like value. This screen uses only its first component,
    // the Subscription.
    val payload = viewModel.productPayload

    // A null productPayload falls back to the plain account-created content. Otherwise the
    // subscription variant is shown. Both Continue handlers track the click and then call
    // viewModel.onClose().
    if (payload == null) {
        // Both branches pass the same track-then-close handler, so the analytics event is the same
        // whichever layout is shown.
        CreateAccountSuccessContent(
            onClick = {
                analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE.value)
                viewModel.onClose()
            },
            modifier = modifier.fillMaxSize(),
        )
    } else {
        // The subscription is passed to the content composable, but that composable's shown body
        // never reads it.
        val subscription = payload.first

        AccountCreatedWithSubscriptionPayloadContent(
            onClick = {
                analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE.value)
                viewModel.onClose()
            },
            subscription = subscription,
            modifier = modifier.fillMaxSize(),
        )
    }
}

/**
 * Account-created variant used when a subscription payload is present.
 *
 * Large centered headline, subscription setup copy with the account-created
 * legal message, and a continue button.
 */
@Composable
internal fun AccountCreatedWithSubscriptionPayloadContent(
    onClick: () -> Unit,
    subscription: Subscription,
    modifier: Modifier = Modifier,
) {
    // The isLargeLayout boolean resource picks all size variants below: top padding 100 or 90 dp,
    // side padding 25 or 0 dp, and button inset 46 or 40 dp.
    val isLandscape = booleanResource(id = R.bool.isLargeLayout)
    val sidePadding = if (isLandscape) 25.dp else 0.dp

    // This padding is added after the caller's modifier, so it insets the content inside the
    // full-size area that CreateAccountSuccessScreen passes in.
    Column(
        modifier = modifier
            .padding(top = if (isLandscape) 100.dp else 90.dp)
            .padding(horizontal = sidePadding),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The headline uses 48 sp for both size and line height, so wrapped lines sit tightly.
            // The 8 dp padding keeps it off the edges.
            Text(
                text = stringResource(R.string.create_account_account_created_text),
                style = TextStyles.header().copy(
                    fontSize = 48.sp,
                    lineHeight = 48.sp,
                    textAlign = TextAlign.Center,
                ),
                color = Color.Black,
                modifier = Modifier
                    .padding(8.dp),
            )

            // This full-width box holds the setup copy under the headline. Its children are
            // centered horizontally by the inner column, not by the box's TopStart alignment.
            Box(
                modifier = Modifier
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart,
            ) {
                // The 10 dp vertical spacing separates the accent bar, the setup text and the
                // legal message.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // A 56 by 3 dp bar filled with Blue40 serves as a decorative divider above the
                    // copy.
                    Box(
                        modifier = Modifier
                            .size(width = 56.dp, height = 3.dp)
                            .background(Blue40),
                    )
                    // The extra 16 dp side padding narrows the text area beyond the outer column's
                    // own 16 dp padding.
                    Column(
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = stringResource(R.string.create_account_subscription_setup_text),
                            style = TextStyles.tertiaryText().copy(
                                fontSize = 20.sp,
                                lineHeight = 20.sp,
                            ),
                            color = Color.Black,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // The legal text comes from the current subscription info. If that info,
                        // its legal block or its accountCreated field is null, the string resource
                        // is used instead. Either source is converted to an AnnotatedString by
                        // buildAnnotatedHtmlString.
                        val messageAnnotated =
                            buildAnnotatedHtmlString(
                                LocalSubscriptionInfo.current?.legal?.accountCreated
                                    ?: stringResource(R.string.create_account_with_subscription_text),
                            )
                        // The style sets `linksEnabled = true`, so the message is rendered with
                        // links enabled. Paragraph line breaking gives more even line lengths for
                        // this multi-line text.
                        Text(
                            text = messageAnnotated,
                            style = TextStyles.tertiaryText(linksEnabled = true).copy(
                                fontWeight = FontWeight.Medium,
                                fontSize = 16.sp,
                                lineHeight = 16.sp,
                                lineBreak = LineBreak.Paragraph,
                            ),
                            color = Color.Black,
                            modifier = Modifier
                                .fillMaxWidth()
                                .widthIn(max = 333.dp),
                        )
                    }
                }
            }
        }

        // The 64 dp top padding separates the button from the copy. The horizontal padding comes
        // after `fillMaxWidth`, so the button spans the width minus the 46 or 40 dp inset on each
        // side.
        PrimaryButton(
            text = stringResource(R.string.create_account_continue_text),
            onClick = onClick,
            modifier = Modifier
                .padding(top = 64.dp)
                .fillMaxWidth()
                .padding(horizontal = if (isLandscape) 46.dp else 40.dp),
        )
    }
}

/**
 * "Account created" success content with the "Account created successfully" body.
 */
@Composable
internal fun CreateAccountSuccessContent(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Uses the same "account created" title as the subscription variant but puts it in the shared
    // layout with a plain success body.
    SuccessContent(
        title = stringResource(R.string.create_account_account_created_text),
        body = stringResource(R.string.create_account_account_created_successfully_text),
        buttonText = stringResource(R.string.create_account_continue_text),
        onClick = onClick,
        modifier = modifier,
    )
}

// ---------------------------------------------------------------------------
// ResetPasswordSuccessScreen
// ---------------------------------------------------------------------------

/**
 * Password-reset-success screen.
 *
 * Pipes the email address into the success copy and offers a "Sign In" CTA
 * that tracks the click and calls `SubscriptionViewModel.onSignIn()`.
 */
@Composable
fun ResetPasswordSuccessScreen(
    viewModel: SubscriptionViewModel,
    navController: NavController,
    modifier: Modifier = Modifier,
) {
    val analytics = LocalAnalytics.current
    // The state is collected with lifecycle awareness, so collection stops while the screen is not
    // at least started. A new email value triggers recomposition.
    val state by viewModel.state.collectAsStateWithLifecycle()

    ResetPasswordSuccessContent(
        email = state.email,
        onClick = {
            analytics.trackPageClick(AnalyticsPageClickedType.SIGN_IN.value)
            viewModel.onSignIn()
        },
        modifier = modifier.fillMaxSize(),
    )
}

/**
 * With no title, SuccessContent shows only the body line, so this screen displays just the
 * link-sent message and the Sign In button.
 */
@Composable
internal fun ResetPasswordSuccessContent(
    email: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    SuccessContent(
        title = null,
        body = stringResource(R.string.create_account_email_link_sent_text, email),
        buttonText = stringResource(R.string.create_account_sign_in_text),
        onClick = onClick,
        modifier = modifier,
    )
}

// ---------------------------------------------------------------------------
// Shared content composable
// ---------------------------------------------------------------------------

/**
 * Shared content composable for all success states.
 *
 * Title/body text plus a single full-width CTA. [title] is rendered in the
 * subscription header title style above [body]; either may be null to show
 * only one line. Both null suppresses the text block entirely.
 */
@Composable
private fun SuccessContent(
    title: String?,
    body: String?,
    buttonText: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The spacedBy arrangement sets a 60 dp gap between the text block and the button.
    // CenterVertically centers that pair within the column's height. The 30 dp horizontal padding
    // bounds both.
    Column(
        modifier = modifier
            .padding(horizontal = 30.dp),
        verticalArrangement = Arrangement.spacedBy(
            60.dp,
            Alignment.CenterVertically,
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // When both title and body are null, no Text is emitted and only the button remains.
        if (title != null || body != null) {
            val annotated = buildAnnotatedString {
                if (title != null) {
                    // Title reuses the subscription header title style.
                    val titleStyle = TextStyles.subscriptionHeaderTitle()
                    // pushStyle returns the stack index of this style. Passing that index to pop
                    // ends exactly this span, and doing it in `finally` unwinds the span even if
                    // append throws.
                    val styleIndex = pushStyle(
                        SpanStyle(
                            color = titleStyle.color,
                            fontSize = titleStyle.fontSize,
                            fontWeight = titleStyle.fontWeight,
                            fontStyle = titleStyle.fontStyle,
                            fontFamily = titleStyle.fontFamily,
                        ),
                    )
                    try {
                        append(title)
                        // The newline is added only when a body follows, so a title-only text has
                        // no trailing blank line. For example, title "T" and body "B" give "T\nB",
                        // with only the "T" and the newline styled.
                        if (body != null) append('\n')
                    } finally {
                        pop(styleIndex)
                    }
                }
                // The body is appended after the span is popped, so it has no span style and uses
                // the Text's base style.
                if (body != null) append(body)
            }

            // The title span overrides only color, size, weight, style and family. Paragraph
            // settings such as alignment and line height come from this body style for both lines.
            val bodyStyle = TextStyles.subscriptionText()
            // The 10 dp top padding is part of the text's own size, so it shifts the text down
            // without changing the 60 dp gap to the button.
            Text(
                text = annotated,
                style = bodyStyle,
                modifier = Modifier.padding(top = 10.dp),
            )
        }

        // The button fills the width left inside the column's 30 dp side padding.
        PrimaryButton(
            text = buttonText,
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
