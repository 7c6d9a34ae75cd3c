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

/**
 * The AnimatedVisibilityScope receiver means this can only be called from inside an
 * AnimatedVisibility content block.
 */
@Composable
fun AnimatedVisibilityScope.WelcomeScreen() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With a fixed 154dp width and FillWidth, the logo's height follows the vector's own
        // aspect ratio.
        Image(
            imageVector = BrareLiaLogoLight,
            contentDescription = "NBC News Logo",
            modifier = Modifier
                .width(154.dp)
                .testTag("onboarding-welcome-logo"),
            contentScale = ContentScale.FillWidth
        )
        // The test tags here are the handles UI tests use to find the logo and the greeting.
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
