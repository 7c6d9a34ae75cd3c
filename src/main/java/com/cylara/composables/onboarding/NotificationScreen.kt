/*
 * Renders the onboarding step that asks the user to turn on notifications: a header, a video clip
 * in a fixed-height box, and a grey card holding a short pitch with Continue and Skip buttons. The
 * screen keeps no state of its own. It reports a page view through trackPage when it first enters
 * composition and passes both button taps straight to the caller's callbacks, so navigation and
 * any permission request happen outside it. The whole column scrolls vertically, so every part
 * stays reachable on short screens.
 */
package com.cylara.composables.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.cylara.R
import com.cylara.composables.OnboardingTopBar
import com.cylara.composables.SubscriptionOnboardingPrimaryButton
import com.cylara.composables.SubscriptionOnboardingSecondaryButton
import com.cylara.composables.TextStyles
import com.cylara.composables.VideoView
import com.cylara.ui.theme.Blue20
import com.cylara.ui.theme.Grey

@Composable
fun NotificationScreen(
    onNotificationsClick: () -> Unit,
    onSkip: () -> Unit,
    trackPage: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed on Unit, so tracking runs once when the screen enters composition and not on
    // recomposition. It calls the trackPage lambda captured at that first composition.
    LaunchedEffect(Unit) {
        trackPage.invoke()
    }
    // The caller's modifier is applied before scrolling. spacedBy adds 24dp between children on
    // top of their own padding, so the header's 42dp bottom padding plus 24dp leaves 66dp above
    // the video box.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .testTag("onboarding-notification-screen"),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        OnboardingTopBar(Modifier, true)

        Text(
            text = "Enable Notifications",
            modifier = Modifier
                .testTag("onboarding-notification-header")
                .padding(bottom = 42.dp),
            style = TextStyles.onboardingSubscribedHeader().copy(color = Color.White),
            textAlign = TextAlign.Center
        )
        // Clipping to a rectangle keeps the video from drawing outside this box's 216dp-tall
        // bounds.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .size(width = 334.dp, height = 216.dp)
                .clip(RectangleShape),
        ) {
            VideoView(
                R.raw.onboarding_notifications,
                Modifier
                    .fillMaxSize()
            )
        }
        // The padding set before background leaves 14dp clear above the grey card. The padding set
        // after it insets the content by 20dp at the top and sides, with none at the bottom, so
        // the Skip button's own 12dp bottom padding sets the card's lower margin.
        Column(
            modifier = Modifier
                .padding(top = 14.dp)
                .fillMaxWidth()
                .background(
                    Grey,
                    RoundedCornerShape(10.dp)
                )
                .padding(top = 20.dp, bottom = 0.dp)
                .padding(horizontal = 20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The text fills the card width and centres itself, even though the column aligns its
            // children to Start.
            Text(
                text = "Trusted alerts from NBC News. \nGet breaking news as it happens",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(4.dp),
                style = TextStyles.onboardingText().copy(color = Color.White),
                textAlign = TextAlign.Center
            )

            // A tap goes straight to onNotificationsClick; this composable does not ask for the
            // permission itself.
            SubscriptionOnboardingPrimaryButton(
                text = "Continue",
                onClick = onNotificationsClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp)
                    .testTag("onboarding-notification-continue-button"),
                textStyle = TextStyles.button()
            )

            // A tap goes straight to onSkip. Its 6dp top padding keeps it close under Continue.
            SubscriptionOnboardingSecondaryButton(
                text = "Skip",
                onClick = onSkip,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp, bottom = 12.dp)
                    .testTag("onboarding-notification-skip-button"),
                true,
                contentColor = Blue20,
                textStyle = TextStyles.button()
            )
        }
    }
}
