/*
 * Holds shared composable lambdas for the preferences content: a check-circle icon, image loading
 * and failure placeholders, a scrim and a loading dialog body. Each one is a val on an object, so
 * each lambda is built once and every caller shares the same instance.
 */
package com.cylara.composables.subscriptions.content

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogWindowProvider
import com.cylara.R
import com.cylara.composables.FallbackImage
import com.cylara.composables.subscriptions.components.dropShadow
import com.cylara.composables.vectors.icons.CheckedCircleIconOff
import com.cylara.composables.vectors.icons.CheckedCircleIconOn
import com.cylara.ui.theme.Blue40
import com.skydoves.landscapist.glide.GlideImageState

/**
 * Provides Composable lambdas with Kotlin singleton pattern.
 */
internal object ComposableSingletonsContentPreferences {
    /**
     * Shows the on or off circle icon. Only the checked icon gets a half-transparent black shadow
     * with an 8 dp blur, moved 2 dp down, with no spread.
     */
    val checkCircleIconLambda: @Composable (Boolean) -> Unit = { isChecked ->
        val iconVector = if (isChecked) CheckedCircleIconOn else CheckedCircleIconOff

        Image(
            imageVector = iconVector,
            contentDescription = null,
            modifier = if (isChecked)
                Modifier.dropShadow(
                    shape = CircleShape,
                    color = Color(0x80000000),
                    blur = 8.dp,
                    offset = DpOffset(
                        0.dp,
                        2.dp
                    ),
                    spread = 0.dp
                )
            else
                Modifier
        )
    }

    /**
     * Shows the same fallback drawable as imageLoadingLambda, so a failed load looks the same as
     * one still in progress.
     */
    val imageFailureLambda: @Composable BoxScope.(GlideImageState.Failure) -> Unit = {
        FallbackImage(
            fallbackRes = R.drawable.fallback16_9,
            modifier = Modifier.fillMaxSize()
        )
    }

    val imageLoadingLambda: @Composable BoxScope.(GlideImageState.Loading) -> Unit = {
        FallbackImage(
            fallbackRes = R.drawable.fallback16_9,
            modifier = Modifier.fillMaxSize()
        )
    }

    /**
     * Covers the full size with Blue40 at 40% alpha. Its AnimatedVisibilityScope receiver lets it
     * be passed straight to AnimatedVisibility as content.
     */
    val scrimLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Blue40.copy(alpha = 0.4f))
        )
    }

    /**
     * Gets the dialog window through the parent of the hosting view. When that parent is not a
     * DialogWindowProvider, the safe cast gives null and the dim amount stays unchanged.
     */
    val loadingDialogLambda: @Composable () -> Unit = {
        val dialogWindowProvider = (LocalView.current.parent as? DialogWindowProvider)?.window
        dialogWindowProvider?.setDimAmount(0.66f)

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Shows a centred spinner with no progress value, so it is indeterminate.
            CircularProgressIndicator(
                color = Blue40
            )
        }
    }
}
