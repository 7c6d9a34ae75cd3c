/*
 * Renders a profile newsletters tile whose body depends on the account status. A header row with
 * an icon and the caller's title always appears. Registered and subscriber accounts then get a
 * manage action, and every other status gets a sample-link headline, details copy and a sign-up
 * button. The outer column is itself clickable and calls onManageNewsletters for every status. The
 * details copy comes from LocalSubscriptionInfo when it is present and falls back to a string
 * resource otherwise.
 */
package com.cylara.composables.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cylara.R
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.repositories.AccountStatus
import com.cylara.ui.theme.Blue40
import com.cylara.ui.theme.Grey40
import com.cylara.ui.theme.Grey50
import com.cylara.ui.theme.Grey60
import com.cylara.ui.theme.LocalSubscriptionInfo

/**
 * Newsletters tile. Shows:
 *  - registered / subscriber: "Manage Newsletters" action item.
 *  - unregistered: headline + details copy and a disabled-looking sign-up button.
 */
@Composable
fun Newsletters(
    accountStatus: AccountStatus,
    title: String,
    onManageNewsletters: () -> Unit,
    onSampleClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The whole column takes taps with a bounded Blue40 ripple and calls onManageNewsletters even
    // while the unregistered body is shown. The interaction source is remembered so it persists
    // across recompositions.
    Column(
        modifier = modifier.fillMaxWidth().clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = ripple(bounded = true, color = Blue40),
            onClick = onManageNewsletters,
        ),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Merging descendants with an empty semantics block makes accessibility services read the
        // icon description and the title as one node.
        Row(
            modifier = Modifier
                .testTag("newsletters-header")
                .fillMaxWidth()
                .semantics(mergeDescendants = true) {},
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_newsletters),
                contentDescription = stringResource(R.string.newsletters_content_description),
                modifier = Modifier.size(16.dp),
                tint = Color.Black,
            )
            // weight(1f) gives the title whatever width is left after the 16dp icon and the 4dp
            // gap, so a long title wraps instead of pushing the icon out.
            Text(
                text = title,
                modifier = Modifier.testTag("newsletters-title").weight(1f),
                color = Color.Black,
                style = TextStyles.preferenceTitle(),
            )
        }

        // Only REGISTERED and SUBSCRIBER reach the manage action; any other AccountStatus value
        // falls through the else branch to the unregistered content.
        when (accountStatus) {
            AccountStatus.REGISTERED, AccountStatus.SUBSCRIBER -> RegisteredNewsletters(
                onManageNewsletters = onManageNewsletters,
                modifier = Modifier.testTag("newsletters-registered-content"),
            )
            else -> UnregisteredNewsletters(
                onSampleClick = onSampleClick,
                modifier = Modifier.testTag("newsletters-unregistered-content"),
            )
        }
    }
}

/**
 * Wraps a single full-width action item that calls the same onManageNewsletters callback as the
 * outer column.
 */
@Composable
private fun RegisteredNewsletters(
    onManageNewsletters: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart,
    ) {
        ProfileActionItem(
            text = stringResource(R.string.newsletters_manage_newsletters),
            onClick = onManageNewsletters,
            modifier = Modifier.testTag("newsletters-registered-action-manage-newsletters").fillMaxWidth(),
        )
    }
}

/**
 * Emits two siblings into the caller's column, this text column and the sign-up Box below it, so
 * the outer 8dp spacing separates them. The passed modifier and its test tag apply only to the
 * text column.
 */
@Composable
private fun UnregisteredNewsletters(
    onSampleClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.padding(bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The headline and the sample link form one annotated string: the headline plus a trailing
        // space, then the link text styled in Blue40.
        val head = buildAnnotatedString {
            append("${stringResource(R.string.newsletters_headline)} ")
            withStyle(SpanStyle(color = Blue40)) {
                // Swapping ordinary spaces for U+00A0 non-breaking spaces keeps the link phrase on
                // one line. A two-word phrase therefore wraps as a unit instead of splitting
                // between its words.
                append(stringResource(R.string.newsletters_view_a_sample).replace(" ", Char(0x00A0).toString()))
            }
        }
        // The clickable covers the whole text, not just the blue span, so tapping the headline
        // words also calls onSampleClick.
        Text(
            text = head,
            modifier = Modifier
                .testTag("newsletters-unregistered-headline")
                .padding(top = 0.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = ripple(bounded = true, color = Blue40),
                    onClick = onSampleClick,
                ),
            style = TextStyles.tertiaryText().copy(
                color = Color.Black,
                fontSize = 20.sp,
                lineHeight = 22.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Start,
            ),
        )

        // The info, its manageNewsletters and the subtitle may each be null, and a null anywhere
        // in the chain selects the newsletters_details resource.
        val info = LocalSubscriptionInfo.current
        val unregisteredDetailsText = info?.manageNewsletters?.unregisteredSubtitle
            ?: stringResource(R.string.newsletters_details)
        Text(
            text = unregisteredDetailsText,
            style = TextStyles.tertiaryText().copy(
                color = Grey50,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 20.sp,
                textAlign = TextAlign.Start,
            ),
            modifier = Modifier
                .testTag("newsletters-unregistered-details")
                .padding(top = 2.dp),
        )
    }

    // Disabled-looking button (Grey40 background, Grey60 label) with no onClick;
    // role=Button + disabled semantics expose the disabled state.
    Box(
        modifier = Modifier
            .testTag("newsletters-unregistered-submit-button")
            .fillMaxWidth()
            .background(color = Grey40)
            .padding(21.dp)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                disabled()
            },
        contentAlignment = Alignment.Center,
    ) {
        // The Box has no click handler, and disabled semantics do not block pointer input. A tap
        // on this button therefore reaches the outer column's clickable and calls
        // onManageNewsletters.
        Text(
            text = stringResource(R.string.newsletters_sign_up),
            color = Grey60,
            style = TextStyles.subscriptionButton(),
        )
    }
}
