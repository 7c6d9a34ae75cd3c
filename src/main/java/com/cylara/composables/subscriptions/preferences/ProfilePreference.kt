/*
 * Renders the profile section of a preferences screen as clickable rows, choosing which rows to
 * show from whether a user session exists and whether the subscription status is Subscribed.
 * ProfilePreference collects two repository flows and folds them into one of three auth states. It
 * also builds click handlers that each record a page-click analytics event and then post a
 * navigation request on the shared event bus. ProfilePreferenceContent picks the rows for the
 * state, and PreferenceItem draws one row with an animated text color.
 */
package com.cylara.composables.subscriptions.preferences

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.analytics.NBCAnalytics
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.SubscriptionFlow
import com.cylara.composables.subscriptions.SubscriptionScreen
import com.cylara.composables.subscriptions.repositories.BedrockRepository
import com.cylara.composables.subscriptions.repositories.SubscriptionStatus
import com.cylara.fragments.BaseProfileFragment
import com.cylara.fragments.ManageContentPreferencesRequest
import com.cylara.fragments.ManageProfileRequest
import com.cylara.injection.AppModule
import com.cylara.ui.theme.NewsTheme

@Composable
fun ProfilePreference(repository: BedrockRepository, analytics: NBCAnalytics, modifier: Modifier = Modifier) {
    // Both flows are collected with lifecycle awareness, so updates pause while the host lifecycle
    // is below STARTED, and the derived state below recomputes whenever either value changes.
    val userSession = repository.getUserSession().collectAsStateWithLifecycle()
    val subscribedState = repository.subscribedState.collectAsStateWithLifecycle()

    // remember keeps one derivedStateOf across recompositions; because it reads the State objects
    // rather than captured values, it still sees new session and subscription values without
    // needing keys.
    val authState = remember {
        derivedStateOf {
            // A missing session wins: a null session gives SIGNED_OUT even if the subscription
            // flow still reports Subscribed, and any other status with a session counts as not
            // subscribed.
            when {
                userSession.value == null -> AuthScreenState.SIGNED_OUT
                subscribedState.value is SubscriptionStatus.Subscribed -> AuthScreenState.SIGNED_IN_SUBSCRIBED
                else -> AuthScreenState.SIGNED_IN_NOT_SUBSCRIBED
            }
        }
    }

    NewsTheme(false) {
        // Each callback logs the click before posting its event. Create Account and Sign In post
        // the same subscriptions request with the free-to-subscribed flow value and differ only in
        // the starting route.
        ProfilePreferenceContent(
            state = authState.value,
            onCreateAccount = {
                analytics.trackPageClick(AnalyticsPageClickedType.CREATE_ACCOUNT.value)
                AppModule.eventBus.post(BaseProfileFragment.Subscriptions(SubscriptionScreen.CreateAccount.route, SubscriptionFlow.FreeToSubscribed.value))
            },
            onSignIn = {
                analytics.trackPageClick(AnalyticsPageClickedType.SIGN_IN.value)
                AppModule.eventBus.post(BaseProfileFragment.Subscriptions(SubscriptionScreen.SignIn.route, SubscriptionFlow.FreeToSubscribed.value))
            },
            onManageProfile = {
                analytics.trackPageClick(AnalyticsPageClickedType.MANAGE_PROFILE.value)
                AppModule.eventBus.post(ManageProfileRequest)
            },
            onManagePreferences = {
                analytics.trackPageClick(AnalyticsPageClickedType.MANAGE_PREFERENCES.value)
                AppModule.eventBus.post(ManageContentPreferencesRequest)
            },
            modifier = modifier
        )
    }
}

@Composable
private fun ProfilePreferenceContent(
    state: AuthScreenState,
    onCreateAccount: () -> Unit,
    onSignIn: () -> Unit,
    onManageProfile: () -> Unit,
    onManagePreferences: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Signed-in users, subscribed or not, see only Manage Profile; signed-out users see
            // Create Account followed by Sign In, in that order.
            when (state) {
                AuthScreenState.SIGNED_IN_SUBSCRIBED -> {
                    PreferenceItem("Manage Profile", onManageProfile)
                }

                AuthScreenState.SIGNED_IN_NOT_SUBSCRIBED -> {
                    PreferenceItem("Manage Profile", onManageProfile)
                }

                AuthScreenState.SIGNED_OUT -> {
                    PreferenceItem("Create Account", onCreateAccount)
                    PreferenceItem("Sign In", onSignIn)
                }
            }
        }
    }
}

/**
 * Draws one tappable list row; with enabled false the click is ignored and the text fades to grey
 * over 300 ms, and the supporting line appears only when subheading is non-null.
 */
@Composable
fun PreferenceItem(headline: String, onClick: () -> Unit, modifier: Modifier = Modifier, subheading: String? = null, enabled: Boolean = true) {
    val color by animateColorAsState(
        targetValue = if (enabled) Color.Black else Color(0xFFA1A1A1),
        animationSpec = tween(durationMillis = 300),
        label = "preference-item-text-color"
    )

    // clickable comes before the size and padding modifiers, so the whole row, padding included,
    // responds to taps, and the row is at least 64 dp tall.
    ListItem(
        headlineContent = {
            Text(text = headline, color = color, style = TextStyles.preferenceTitle().copy(lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.Both)))
        },
        modifier = modifier.clickable(enabled) { onClick() }.defaultMinSize(minHeight = 64.dp).padding(horizontal = 4.dp),
        supportingContent = subheading?.let {
            {
                // Like the headline, the supporting text uses the animated color and a line-height
                // style trimmed on both sides, which centers the glyphs without extra space above
                // the first line or below the last.
                Text(text = it, color = color, style = TextStyles.legalText().copy(lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.Both)))
            }
        }
    )
}
