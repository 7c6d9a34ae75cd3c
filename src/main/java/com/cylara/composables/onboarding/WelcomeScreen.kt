/*
 * Provides two welcome layouts. One can only be called inside an AnimatedVisibility content scope
 * and centres a logo above a "Welcome!" heading. The other is a timed splash screen. A full-screen
 * intro video sits underneath, greeting text slides up when the screen starts, and after
 * durationMs the text fades out while onTimeout is called so the caller can move on. The timing
 * lives in one coroutine tied to the composable, so if the screen leaves composition early, the
 * delay is cancelled and onTimeout is never called.
 */
package com.cylara.composables.onboarding

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.cylara.composables.TextStyles
import com.cylara.composables.logos.BrareLiaLogoLight
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.cylara.R
import com.cylara.composables.VideoView
import kotlinx.coroutines.delay

/**
 * Children are centred on both axes. The logo is 154dp wide, and FillWidth scales its height to
 * keep the image's proportions.
 */
@Composable
fun AnimatedVisibilityScope.WelcomeScreen() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            imageVector = BrareLiaLogoLight,
            contentDescription = "NBC News Logo",
            modifier = Modifier
                .width(154.dp)
                .testTag("onboarding-welcome-logo"),
            contentScale = ContentScale.FillWidth
        )
        Text(
            "Welcome!",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 32.dp)
                .testTag("onboarding-welcome-text"),
            style = TextStyles.onboardingTitle(),
            textAlign = TextAlign.Center
        )
    }
}

/**
 * durationMs is measured from the start of the effect, not from the end of the slide-in. With the
 * defaults, the text is visible for about 4750ms in total, and that includes its 750ms entrance.
 */
@Composable
fun WelcomeScreen(
    onTimeout: () -> Unit,
    modifier: Modifier = Modifier,
    durationMs: Long = 4750,
) {
    // Starts false so that AnimatedVisibility first composes hidden. The switch to true inside the
    // effect then runs the slide-in. If it started true, the text would appear without animating.
    var visible by remember { mutableStateOf(false) }
    // Lets the long-running effect call the latest onTimeout the caller passed, even though the
    // effect is keyed on Unit and never restarts.
    val currentOnTimeout by rememberUpdatedState(onTimeout)

    LaunchedEffect(Unit) {
        visible = true
        // With the defaults, the text slides in from 0 to 750ms, stays in place until 4750ms, and
        // then starts a 500ms fade.
        delay(durationMs)
        visible = false
        // Called right after the text is hidden, without waiting for the fade. The 500ms exit
        // animation only finishes if the caller keeps this screen composed for that long.
        currentOnTimeout()
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .testTag("onboarding-welcome-screen"),
        contentAlignment = Alignment.TopStart,
        ) {
        // Declared first in the Box, so it is drawn beneath the animated text.
        VideoView(
            rawResource = R.raw.onboarding_intro,
            modifier = Modifier.fillMaxSize(),
            delayMills = 750,
            )

        // initialOffsetY = { it } starts the content one full height of its own below its final
        // place. For example, a 300px-tall column begins 300px lower and rises into position over
        // 750ms.
        AnimatedVisibility(
            visible = visible,
            enter = slideInVertically(initialOffsetY = { it }, animationSpec = tween(750)),
            exit = fadeOut(animationSpec = tween(500)),
        ) {
            // Both texts share this modifier, so each gets its own 48dp start and 96dp bottom
            // padding. The first line's 96dp therefore sits between the two lines, and the Box's
            // TopStart alignment pins the block to the top-left.
            val foregroundModifier = Modifier.padding(start = 48.dp, bottom = 96.dp)
            Column {
                Text(
                    text = stringResource(R.string.welcome_to),
                    modifier = foregroundModifier,
                    color = Color.White,
                    fontSize = 36.sp,
                    style = MaterialTheme.typography.labelLarge
                )
                Text(
                    text = stringResource(R.string.suncoast),
                    modifier = foregroundModifier,
                    color = Color.White,
                    fontSize = 60.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
