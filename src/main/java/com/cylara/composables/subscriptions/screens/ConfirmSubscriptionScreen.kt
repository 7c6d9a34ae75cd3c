/*
 * Renders the subscription confirmation step as a scrollable, centered column with a header, a
 * short accent bar, two explanatory texts and a continue button. The public composable wires only
 * the button's action, and the private one builds the layout. The layout reads the layout size and
 * optional configured legal copy from composition state, and falls back to bundled string
 * resources when that copy is missing.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.cylara.R
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.composables.PrimaryButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.LocalAnalytics
import com.cylara.composables.subscriptions.SubscriptionViewModel
import com.cylara.composables.subscriptions.buildAnnotatedHtmlString
import com.cylara.composables.subscriptions.components.Header
import com.cylara.ui.theme.LocalSubscriptionInfo
import com.cylara.ui.theme.Blue40

@Composable
fun ConfirmSubscriptionScreen(
    viewModel: SubscriptionViewModel,
    navController: NavController,
    modifier: Modifier = Modifier
) {

    // The analytics object is read during composition and captured by the click lambda, because a
    // composition local cannot be read inside an event callback.
    val nbcAnalytics = LocalAnalytics.current
    // On each tap the continue page-click is logged first, and then the view model's
    // onConfirmSubscription runs.
    ConfirmSubscriptionContent(
        modifier = modifier.fillMaxSize(),
        onContinueClick = {
            nbcAnalytics.trackPageClick(AnalyticsPageClickedType.CONTINUE.value)
            viewModel.onConfirmSubscription()
        }
    )
}

@Composable
private fun ConfirmSubscriptionContent(
    onContinueClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This value comes from a boolean resource, so resource qualifiers for the current
    // configuration decide it.
    val isTablet = booleanResource(id = R.bool.isLargeLayout)
    // On tablets the whole column gets 25dp of side padding and the button gets an extra 46dp
    // inset on each side. On phones these are 0dp and 40dp, so the button sits 40dp in from each
    // screen edge.
    val (outerPadding, boxPadding) = if (isTablet) Pair(25.dp, 46.dp) else Pair(0.dp, 40.dp)
    // This may be null or have no legal block, and each text below then uses its string resource
    // instead.
    val extraConfig = LocalSubscriptionInfo.current
    Column(
        modifier = modifier
            .padding(horizontal = outerPadding)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The second positional argument is null. The title style's letter spacing is reset to
        // Unspecified so that no fixed spacing from the base style applies.
        Header(
            title = stringResource(id = R.string.confirm_subscription),
            null,
            modifier = Modifier.padding(bottom = 20.dp),
            titleStyle = TextStyles.subscriptionHeaderSubtitle().copy(letterSpacing = TextUnit.Unspecified),
        )
        // The two padding calls add up to 56dp above the content (40dp plus 16dp) and 16dp on the
        // other sides. The children are spaced 10dp apart.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 40.dp)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This draws a decorative accent bar, 56 by 3dp in Blue40, centered by the column's
            // alignment.
            Box(
                modifier = Modifier
                    .size(width = 56.dp, height = 3.dp)
                    .background(Blue40)
            )

            // The line height equals the font size (20sp), so wrapped lines sit tightly together.
            Text(
                text = extraConfig?.legal?.accountCreatedSetupNext
                    ?: stringResource(id = R.string.create_account_subscription_setup_text),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                style = TextStyles.tertiaryText()
                    .copy(
                        fontSize = 20.sp,
                        lineHeight = 20.sp
                    ),
            )
            // The chosen text is passed through buildAnnotatedHtmlString whether it comes from
            // config or from resources, so HTML markup in either one is rendered.
            // LineBreak.Paragraph sets the line-breaking strategy.
            Text(
                text = buildAnnotatedHtmlString(
                    extraConfig?.legal?.accountCreated
                        ?: stringResource(R.string.create_account_with_subscription_text)
                ),
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .widthIn(max = 333.dp),
                style = TextStyles.tertiaryText(true).copy(
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 16.sp,
                    lineBreak = LineBreak.Paragraph
                )
            )
        }
        // The horizontal padding comes after fillMaxWidth, so the button fills the width and is
        // then inset by boxPadding on each side. It sits 10dp below the text column.
        PrimaryButton(
            text = stringResource(R.string.create_account_continue_text),
            onClick = onContinueClick,
            modifier = Modifier
                .padding(top = 10.dp)
                .fillMaxWidth()
                .padding(horizontal = boxPadding),
        )
    }
}
