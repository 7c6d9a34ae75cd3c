/*
 * Renders the profile section as a header row (icon and title) followed by a vertical list of
 * tappable action rows. Profile adds a test tag and forwards every argument to ProfileContent,
 * which lays out the rows and uses accountStatus to pick which ones appear. Each row is a
 * ProfileActionItem that passes its click straight to a caller-supplied callback. No state is held
 * here, so data and navigation come from the caller.
 */
package com.cylara.composables.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylara.R
import com.cylara.composables.TextButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.repositories.AccountStatus
import com.cylara.ui.theme.Grey50

/**
 * The caller's modifier is kept, and the profile-content tag is appended to it, so tests find the
 * section whatever modifier is passed.
 */
@Composable
fun Profile(
    accountStatus: AccountStatus,
    title: String,
    onMyProfileInfo: () -> Unit,
    onManageOrCancelSubscription: () -> Unit,
    onInterests: () -> Unit,
    modifier: Modifier = Modifier
) {
    ProfileContent(
        accountStatus = accountStatus,
        title = title,
        onMyProfileInfo = onMyProfileInfo,
        onManageOrCancelSubscription = onManageOrCancelSubscription,
        onInterests = onInterests,
        modifier = modifier.testTag("profile-content")
    )
}

@Composable
private fun ProfileContent(
    accountStatus: AccountStatus,
    title: String,
    onMyProfileInfo: () -> Unit,
    onManageOrCancelSubscription: () -> Unit,
    onInterests: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Rows are spaced 8dp apart, and 24dp is reserved below the last row. fillMaxWidth is applied
    // after the caller's modifier.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Header row: icon and title, merged for accessibility.
        Row(
            modifier = Modifier
                .testTag("profile-header")
                .fillMaxWidth()
                .semantics(mergeDescendants = true) { },
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This icon is decorative with a null description, so the merged header is announced
            // by its title alone.
            Icon(
                painter = painterResource(id = R.drawable.ic_prefs_profile),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color.Black
            )
            // weight(1f) gives the title all the width left after the 16dp icon and 4dp gap, so a
            // long title wraps instead of widening the row.
            Text(
                text = title,
                modifier = Modifier
                    .testTag("profile-title")
                    .weight(1f),
                color = Color.Black,
                style = TextStyles.preferenceTitle()
            )
        }

        // My Profile Information item
        ProfileActionItem(
            text = stringResource(R.string.profile_action_my_profile_information),
            onClick = onMyProfileInfo,
            modifier = Modifier
                .testTag("profile-action-my-profile-info")
                .fillMaxWidth()
        )

        // Manage or cancel subscription item:
        // Visible only when the user is a subscriber.
        if (accountStatus == AccountStatus.SUBSCRIBER) {
            // Any status other than SUBSCRIBER drops this row, leaving two actions instead of
            // three, and the spacing closes up.
            ProfileActionItem(
                text = stringResource(R.string.profile_action_manage_subscription),
                onClick = onManageOrCancelSubscription,
                modifier = Modifier
                    .testTag("profile-action-manage-or-cancel-subscription")
                    .fillMaxWidth()
            )
        }

        // Interests item
        ProfileActionItem(
            text = stringResource(R.string.profile_action_interests),
            onClick = onInterests,
            modifier = Modifier
                .testTag("profile-action-interests")
                .fillMaxWidth()
        )
    }
}

/**
 * Action item styled like a menu item with title and trailing arrow.
 */
@Composable
fun ProfileActionItem(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // With zero horizontal padding, the label lines up with the header icon's left edge. The 8dp
    // vertical padding sets the tap height around the text.
    TextButton(
        text = text,
        modifier = modifier,
        enabled = true,
        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp),
        onClick = onClick
    ) {

        // This starts from the tertiary style and forces black, 20sp, start-aligned text so every
        // action row looks the same.
        val style = TextStyles.tertiaryText().copy(
            color = Color.Black,
            fontSize = 20.sp, textAlign = TextAlign.Start
        )
        // weight(1f) pins the arrow to the trailing edge by giving the label the remaining width.
        Text(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            style = style
        )

        // The arrow has no description, so the label alone names the action.
        Icon(
            painter = painterResource(id = R.drawable.ic_right_arrow),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Grey50
        )
    }
}
