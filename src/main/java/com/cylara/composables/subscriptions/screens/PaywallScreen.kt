/*
 * Builds a subscription paywall screen with Jetpack Compose. PaywallScreen collects the view
 * model's state, country code, subscription map and paywall text as lifecycle-aware state. It
 * wraps each user action so that an analytics page click is sent before the view model is called.
 * PaywallScreenContent crossfades from an empty loading frame to a scrolling column that hands
 * everything to SubscriptionInfoView. SubscriptionInfoView lays out the header, profile row, value
 * props and an optional learn-more link, then either the purchase options (US only) or an
 * unavailability message, and finally an optional skip button. The smaller composables below take
 * plain values and callbacks and keep no state of their own.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.net.toUri
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.cylara.R
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.composables.PaywallTestTags
import com.cylara.composables.TextButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.SubscriptionViewModel
import com.cylara.composables.subscriptions.components.Header
import com.cylara.composables.subscriptions.components.dropShadow
import com.cylara.composables.subscriptions.LocalAnalytics
import com.cylara.composables.subscriptions.screens.images.BlueCheckmark
import com.cylara.composables.subscriptions.screens.paywall.SubscriptionOptionsView
import com.cylara.model.structures.Config
import com.cylara.subscriptions.models.Subscription
import com.cylara.ui.theme.SubscriptionColorTheme
import com.cylara.ui.theme.Blue40
import com.cylara.utils.ActivityStarter
import com.cylara.utils.DeviceInfoUtils

/**
 * Entry point that connects the view model to the stateless content. Every click callback here
 * sends its analytics event first and then delegates to the matching view model method, so the
 * content composables never touch analytics or the view model directly.
 */
@Composable
fun PaywallScreen(
    viewModel: SubscriptionViewModel,
    navController: NavController,
    modifier: Modifier = Modifier,
) {
    val analytics = LocalAnalytics.current
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so these
    // four values stop updating while the screen is in the background and resume when it returns.
    val viewState by viewModel.state.collectAsStateWithLifecycle()
    val countryCode by viewModel.countryCode.collectAsStateWithLifecycle()
    val subscriptions by viewModel.subscriptions.collectAsStateWithLifecycle()
    val subscriptionInfo by viewModel.subscriptionInfoState.collectAsStateWithLifecycle()
    // The skip lambda exists only on a first install. Passing null here is what hides the skip
    // button, because SubscriptionInfoView draws that button only when onSkip is non-null.
    val onSkip = if (viewModel.isFirstInstall) {{ viewModel.onSkipPaywall() }} else null
    // Keyed on Unit, this runs once each time the screen enters composition and does not run again
    // on recomposition. Any signing-in state left over from an earlier visit is therefore cleared
    // before the user interacts.
    LaunchedEffect(Unit) {
        viewModel.resetSigningInState()
    }
    // A null subscription map becomes an empty map, which the US branch of SubscriptionInfoView
    // shows as the "no subscriptions available" message rather than as an empty options list.
    PaywallScreenContent(
        state = viewState,
        countryCode = countryCode,
        subscriptions = subscriptions ?: emptyMap(),
        subscriptionInfo = subscriptionInfo,
        onSubscriptionClicked = { subscription, token, analyticsType ->
            analytics.trackPageClick(analyticsType)
            viewModel.purchaseSubscription(subscription, token)
        },
        onSignIn = {
            analytics.trackPageClick(AnalyticsPageClickedType.SIGN_IN.value)
            viewModel.onSignIn(true)
        },
        onRestorePurchase = {
            analytics.trackPageClick(AnalyticsPageClickedType.RESTORE_PURCHASE.value)
            viewModel.checkToRestorePurchase()
        },
        onSkip = onSkip,
        onPageClickAnalytics = { type ->
            analytics.trackPageClick(type)
        },
        modifier = modifier
            .testTag("paywall")
    )
}

/**
 * Stateless body of the paywall. The email parameter defaults to state.email, evaluated at each
 * call, so callers can override it, for example in previews. The modifier passed in is applied to
 * the inner scrolling Column and not to the Crossfade, so a test tag set by the caller only exists
 * once loading has finished.
 */
@Composable
fun PaywallScreenContent(
    state: SubscriptionViewModel.ViewState,
    countryCode: String?,
    subscriptions: Map<Subscription, Config.SubscriptionOption>?,
    email: String? = state.email,
    subscriptionInfo: Config.SubscriptionInfo,
    onSubscriptionClicked: (Subscription, String, String) -> Unit,
    onSignIn: () -> Unit,
    onRestorePurchase: () -> Unit,
    onSkip: (() -> Unit)?,
    onPageClickAnalytics: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Layouts that set isLargeLayout to true drop the 24dp top inset, and all other layouts keep
    // it.
    val topPadding = if (booleanResource(R.bool.isLargeLayout)) 0.dp else 24.dp
    // The crossfade is keyed on isLoading. While loading, the lambda emits nothing, so the
    // transition fades from a blank area to the content, and it fades back if loading starts
    // again.
    Crossfade (state.isLoading,
        modifier = Modifier
            .fillMaxSize()
            .padding(top = topPadding))
    { loading ->
        if (!loading) {
            // The caller's modifier comes first in the chain, then the scroll, then 20dp of
            // horizontal padding plus another 10dp inside it. Each side therefore gets 30dp in
            // total, and the bottom gets 15dp.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = modifier
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp)
                    .fillMaxSize()
                    .padding(
                        start = 10.dp,
                        end = 10.dp,
                        bottom = 15.dp
                    )
            ) {
                // isUS needs an exact match on "US": a null, lowercase or other country code gives
                // false and shows the unavailable message. isRegistered also requires a non-blank
                // email, so a registered state with no email still shows the sign-in prompt.
                SubscriptionInfoView(
                    isUS = countryCode == "US",
                    isRegistered = state.isRegistered && !email.isNullOrBlank(),
                    isNewAccount = state.isNewAccount,
                    email = email.orEmpty(),
                    subscriptionInfo = subscriptionInfo,
                    subscriptions = subscriptions ?: emptyMap(),
                    onSubscriptionClicked = onSubscriptionClicked,
                    onSignIn = onSignIn,
                    onRestorePurchase = onRestorePurchase,
                    onSkip = onSkip,
                    onPageClickAnalytics = onPageClickAnalytics,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * Lays out the whole paywall body in two sections spaced 16dp apart. The header section holds the
 * title, profile, value props and learn-more link. The subscription section holds either the US
 * purchase flow or a region or device message, and then the optional skip button.
 */
@Composable
fun SubscriptionInfoView(
    isUS: Boolean,
    isRegistered: Boolean,
    isNewAccount: Boolean,
    email: String,
    subscriptionInfo: Config.SubscriptionInfo,
    subscriptions: Map<Subscription, Config.SubscriptionOption>,
    onSubscriptionClicked: (Subscription, String, String) -> Unit,
    onSignIn: () -> Unit,
    onRestorePurchase: () -> Unit,
    onSkip: (() -> Unit)?,
    onPageClickAnalytics: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // One colour set is shared by the learn-more, restore and skip buttons, so their disabled
    // state always renders in the same grey.
    val textButtonColors = ButtonDefaults.textButtonColors(
        contentColor = SubscriptionColorTheme.color.subscriptionText,
        disabledContentColor = Color(0xFF555555)
    )
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
       modifier = modifier
            .padding(bottom = 10.dp)
            .fillMaxSize()
    ) {
        // Header
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .testTag("paywall-section-header")
                .fillMaxWidth()
        ) {
            // Titles from the config win over the bundled strings, and only null falls back. For
            // example, a new account with newAccountTitle null shows paywall_new_account_header. A
            // blank but non-null title is shown as it is.
            val headerText = if (isNewAccount) {
                subscriptionInfo.newAccountTitle ?: stringResource(R.string.paywall_new_account_header)
            } else {
                subscriptionInfo.title ?: stringResource(R.string.paywall_header)
            }
            Header(
                title = headerText,
                subtitle = null,
                modifier = Modifier
                    .testTag("paywall-header")
                    .fillMaxWidth(),
                titleStyle = TextStyles.subscriptionHeaderTitle().copy(
                    fontSize = 28.sp,
                    letterSpacing = 0.sp,
                    lineHeight = 28.sp
                )
            )

            // Profile
            ProfileView(
                isRegistered = isRegistered,
                email = email,
                onSignIn = onSignIn,
                modifier = Modifier.fillMaxWidth(),
            )

            // Value Props
            Column(Modifier
                .testTag("paywall-value-props")
                .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start) {
                // Each value prop gets a test tag built from its index, so tests can address rows
                // by position. An empty list renders an empty column.
                subscriptionInfo.valueProps.forEachIndexed { index, valueProp ->
                    ValuePropView(valueProp, modifier = Modifier
                        .testTag(PaywallTestTags.valueProp(index))
                        .fillMaxWidth())
                }
            }

            // Learn More
            subscriptionInfo.learnMoreButton?.url?.let { learnMoreUrl ->
                val context = LocalContext.current
                // The button exists only when the config supplies a URL. Its label falls back to
                // the default string when the configured text is null or blank, and a click sends
                // the LEARN_MORE event before opening the URL in a browser.
                TextButton(
                    text = subscriptionInfo.learnMoreButton?.text?.takeIf { it.isNotBlank() }
                        ?: stringResource(R.string.paywall_learn_more_button_text_default),
                    modifier = Modifier
                        .testTag("paywall-learn-more")
                        .align(Alignment.CenterHorizontally),
                    colors = textButtonColors,
                    onClick = {
                        onPageClickAnalytics(AnalyticsPageClickedType.LEARN_MORE.value)
                        ActivityStarter.startBrowser(context, learnMoreUrl.toUri())
                    }
                )
            }
        }

        // Subscription Options
        Column(verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .testTag("paywall-section-subscriptions")
                .fillMaxWidth()
        ) {
            // Only US users see the cancel disclaimer, the purchase options and the restore
            // button. Every other country gets a single message box.
            if (isUS) {
                Text(
                    text = subscriptionInfo.legal?.paywallCancelDisclaimer
                        ?: stringResource(id = R.string.paywall_footer_disclaimer_text_default),
                    style = TextStyles.tertiaryText().copy(
                        color = SubscriptionColorTheme.color.disclaimerText,
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 16.sp,
                        lineBreak = LineBreak.Heading
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = 8.dp,
                            vertical = 6.dp,
                        ),
                )

                // With no subscriptions to offer, a message box takes the place of the options
                // list. The restore button below is still shown, so existing purchases can be
                // restored.
                if (subscriptions.isEmpty())
                    PaywallMessage(
                        message = stringResource(R.string.paywall_no_subscriptions_available),
                        modifier = Modifier.fillMaxWidth()
                    )
                else
                    SubscriptionOptionsView(
                        subscriptions = subscriptions,
                        onSubscriptionClicked = onSubscriptionClicked,
                        modifier = Modifier.fillMaxWidth()
                    )

                // The restore button has no test tag, unlike the other buttons on this screen. Its
                // click goes straight to onRestorePurchase, which in PaywallScreen sends the
                // RESTORE_PURCHASE event.
                TextButton(
                    text = stringResource(R.string.paywall_restore_purchase_button_text),
                    modifier = Modifier,
                    underline = true,
                    style = TextStyles.textLink.copy(
                        letterSpacing = -0.5.sp
                    ),
                    colors = textButtonColors,
                    onClick = onRestorePurchase
                )
            } else {
                // Non-US has no subscription options
                PaywallMessage(
                    message = if (DeviceInfoUtils.isAmazonDevice) {
                        // The Amazon device check comes before the config text, so on those
                        // devices the Kindle message always replaces subscriptionInfo.unavailable.
                        stringResource(R.string.paywall_subscription_not_supported_on_kindle)
                    } else {
                        // Outside the US, the configured unavailable text is shown when it is
                        // present, and the bundled regional message is used when it is null.
                        subscriptionInfo.unavailable ?: stringResource(R.string.paywall_subscription_not_available_in_region)
                    },
                    modifier = Modifier
                        .padding(vertical = 6.dp)
                        .fillMaxWidth()
                )
            }
            // This check sits outside the isUS branch, so the skip button appears for every region
            // whenever a skip callback was supplied.
            if (null != onSkip) {
                TextButton(
                    text = stringResource(R.string.skip),
                    modifier = Modifier.testTag("paywall-skip-button"),
                    underline = true,
                    style = TextStyles.textLink.copy(
                        letterSpacing = -0.5.sp
                    ),
                    colors = textButtonColors,
                    onClick = onSkip
                )
            }
        }
    }
}

/**
 * Draws a centred message in a rounded box with a soft shadow. It is used for "no subscriptions",
 * device and region messages.
 */
@Composable
fun PaywallMessage(
    message: String,
    modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(4.dp)
    // The shadow uses Blue40 at 20% alpha, offset 10dp down with a 30dp blur, so it shows mostly
    // under the message box.
    val shadowColor = Blue40.copy(0.2f)
    // In the outer box the background is drawn first and dropShadow comes after it in the chain.
    // The inner box then paints a rounded background of the same colour on top, so only the
    // shadow's edges show around it.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier
            .background(SubscriptionColorTheme.color.background)
            .dropShadow(
                shape = shape,
                color = shadowColor,
                spread = 0.dp,
                offset = DpOffset(0.dp, 10.dp),
                blur = 30.dp
            )
    ) {
        // The inner box has the same 4dp corner radius as the shadow shape, so the shadow follows
        // the box outline. It also adds 16dp of padding on every side of the text.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = SubscriptionColorTheme.color.background,
                    shape = RoundedCornerShape(4.dp)
                )
                .padding(
                    horizontal = 16.dp,
                    vertical = 16.dp
                )
        ) {
            Text(
                text = message,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
                style = TextStyles.subscriptionPriceText()
            )
        }
    }
}

/**
 * Shows the signed-in email when available and a sign-in prompt otherwise. The non-blank email
 * check is repeated here, so even a caller that passes isRegistered true with a blank email gets
 * the sign-in prompt.
 */
@Composable
fun ProfileView(
    isRegistered: Boolean,
    email: String,
    onSignIn: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        if (isRegistered && email.isNotBlank()) {
            // The signed-in view only displays the email and offers no action, so a registered
            // user cannot start sign-in again from this row.
            SignedIn(
                email = email,
                modifier = Modifier.testTag("paywall-signed-in")
            )
        } else {
            SignIn(onSignIn, modifier = Modifier.testTag("paywall-sign-in"))
        }
    }
}

@Composable
fun SignedIn(
    email: String,
    modifier: Modifier = Modifier
) {
    Text(
        text = email,
        style = TextStyles.tertiaryText(),
        modifier = modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
    )
}

/**
 * Lays out the "already subscribed" text and the sign-in button as one row, centred with 2dp
 * between them. The button calls onSignIn directly, and any analytics come from the caller's
 * lambda.
 */
@Composable
fun SignIn(onSignIn: () -> Unit, modifier: Modifier = Modifier ) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
    ) {
        Text(
            text = stringResource(R.string.paywall_already_subscribed_text),
            style = TextStyles.tertiaryText()
        )

        TextButton(
            onClick = onSignIn,
            text = stringResource(R.string.paywall_sign_in_text),
            modifier = Modifier.testTag("paywall-sign-in-text-button")
        )
    }
}

/**
 * Shows one value proposition as a checkmark next to its label. Merging descendant semantics lets
 * accessibility services treat the row as one element described by the label.
 */
@Composable
fun ValuePropView(
    label: String,
    modifier: Modifier = Modifier,
    labelStyle: TextStyle = TextStyles.subscriptionValueProp()
) {
    Row (
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
        modifier = modifier
            .semantics(mergeDescendants = true) {
                contentDescription = label
            }
    ) {
        // The fixed 24dp box keeps the checkmark column the same width on every row, so labels
        // line up. The 5dp top padding on the image moves it down toward the first line of text,
        // since the row aligns to the top.
        Box(
            modifier = Modifier.size(24.dp),
            contentAlignment = Alignment.Center
        ) {
            // The checkmark has a null content description so it is treated as decorative, and the
            // row's merged label carries the meaning.
            Image(
                BlueCheckmark,
                contentDescription = null,
                modifier = Modifier.padding(top = 5.dp)
            )
        }
        Text(
            text = label,
            style = labelStyle
        )
    }
}
