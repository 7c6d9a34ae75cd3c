package com.cylara.composables

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A round dot that fades out and in again, over and over (the "live" marker). */
@Composable
fun BlinkingDot(modifier: Modifier = Modifier, size: Dp = 6.dp, color: Color = Color.White) {
    val alpha by rememberInfiniteTransition(label = "BlinkingDot").animateFloat(
        initialValue = 1f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(tween(durationMillis = 800), RepeatMode.Reverse),
        label = "BlinkingDot_alpha",
    )
    Box(modifier.size(size).alpha(alpha).background(color, CircleShape))
}
