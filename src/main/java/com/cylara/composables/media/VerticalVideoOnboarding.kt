/*
 * Shows a full-screen dimmed overlay that plays a Lottie onboarding animation once from an app
 * asset, with a button beneath it. The overlay is dismissed through onDismissOnboarding either
 * when the animation's progress reaches its end or when the button is pressed, so the caller
 * decides how it is removed.
 */
package com.cylara.composables.media

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.cylara.R

@Composable
fun VerticalVideoOnboarding(
    modifier: Modifier = Modifier,
    onDismissOnboarding: () -> Unit
) {
    // Loads the animation from the app's assets; until loading completes the composition is null
    // and nothing is drawn.
    val composition by rememberLottieComposition(
        LottieCompositionSpec.Asset(
            assetName = "vertical_video_onboarding.json",
        )
    )

    // Plays the composition a single time, yielding progress from 0f to 1f that drives both the
    // drawing and the auto-dismiss below.
    val progress by animateLottieCompositionAsState(
        composition, iterations = 1
    )

    // Restarts on every progress change; only the exact final value 1f, reached once the single
    // iteration ends, triggers dismissal.
    LaunchedEffect(progress) {
        if (progress == 1f) {
            onDismissOnboarding()
        }
    }

    // The 0.85 alpha lets the content behind show faintly through the black overlay.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.85f))
            .padding(30.dp),
        contentAlignment = Alignment.Center,

        ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            LottieAnimation(
                composition = composition,
                progress = { progress },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(R.dimen.vertical_video_onboarding_height))
                    .semantics(mergeDescendants = false) {
                        // Spoken by accessibility services for the animation, since the swipe
                        // gestures it demonstrates are only shown visually.
                        contentDescription =
                            "Swipe up for the next video, swipe down for the previous"
                    },
            )

            // Lets the user dismiss the overlay before the animation finishes.
            Button(
                onClick = { onDismissOnboarding() },
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.DarkGray,
                ),
            ) {
                Text(stringResource(id = R.string.vertical_video_onboarding_dismiss_button))
            }
        }
    }

}
