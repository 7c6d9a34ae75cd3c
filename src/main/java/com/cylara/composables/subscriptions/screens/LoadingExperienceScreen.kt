/*
 * Shows a centred logo and two thank-you lines for two seconds after subscribing, fades them out,
 * then calls onTimeout. A single LaunchedEffect drives the sequence by flipping the visible state
 * that AnimatedVisibility watches. The caller's modifier applies only to the inner Column, and
 * name is formatted into the first line.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylara.R
import com.cylara.composables.TextStyles
import com.cylara.composables.logos.BrareLiaLogoLight
import com.cylara.composables.logos.BrareLiaLogo
import com.cylara.composables.subscriptions.LocalSubscriptionDarkMode
import kotlinx.coroutines.delay

@Composable
fun LoadingExperienceScreen(
    onTimeout: () -> Unit,
    modifier: Modifier = Modifier,
    name: String = ""
) {
    var visible by remember { mutableStateOf(true) }
    // Lets the one-shot effect below call the newest onTimeout passed in, even if the caller
    // recomposes with a different lambda during the 2.5-second wait.
    val currentOnTimeout by rememberUpdatedState(onTimeout)
    
    // The constant key starts the effect once when the screen enters composition, and
    // recomposition does not restart it; leaving composition cancels it, so onTimeout is then
    // never called.
    LaunchedEffect(true) {
        delay(2000)
        visible = false
        // Timeline: the content is visible for 2000 ms, then the fade starts at 2000 ms and lasts
        // 400 ms, ending at 2400 ms; this 500 ms wait calls onTimeout at 2500 ms, after the fade
        // has finished.
        delay(500) // Wait for animation
        currentOnTimeout()
    }
    
    AnimatedVisibility(
        visible = visible,
        exit = fadeOut(animationSpec = tween(400))
    ) {
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(horizontal = 32.dp)
                .padding(bottom = 180.dp),
            verticalArrangement = Arrangement.spacedBy(30.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Dark mode picks the Light logo variant; otherwise the standard logo is used.
            val icon = if (LocalSubscriptionDarkMode.current) BrareLiaLogoLight else BrareLiaLogo
            Image(
                imageVector = icon,
                contentDescription = "Subscribed Logo",
                modifier = Modifier.widthIn(max = 165.dp),
                contentScale = ContentScale.Fit
            )

            // trim drops any leading or trailing whitespace from the formatted text, which can
            // occur when name is the default empty string.
            Text(
                text = stringResource(R.string.subscription_loading_thank_you, name).trim(),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = TextStyles.onboardingPreparingTitle(),
            )
            Text(
                text = stringResource(R.string.subscription_loading_preparing_experience),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = TextStyles.onboardingPreparingTitle().copy(
                    fontSize = 24.sp,
                    lineHeight = 24.sp
                ),
            )
        }
    }
}
