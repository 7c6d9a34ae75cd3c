/*
 * Draws `count` white bars side by side in a translucent dark rounded box, and each bar's height
 * keeps moving up and down. Every BarView picks its own random low and high height fractions,
 * start delay and speed once, then runs an endless back-and-forth animation between them. The
 * animated fraction is multiplied by the height the bar is given to get its on-screen height.
 * Because each bar picks its own random values, the bars move out of step with one another.
 */
package com.cylara.composables

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.StartOffsetType
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import kotlin.random.Random

/**
 * Each bar takes the same `size`, and `spacing` is the gap between neighbouring bars.
 */
@Composable
fun BarsView(count: Int, size: DpSize = DpSize.Unspecified, spacing: Dp = 4.dp) {
    Box(
        modifier = Modifier
            .background(color = Color(0x80141414), shape = RoundedCornerShape(5.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 5.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalAlignment = Alignment.Bottom
        ) {
            repeat(count) {
                BarView(size)
            }
        }
    }
}

@Composable
fun BarView(size: DpSize = DpSize.Unspecified) {
    // Each value is wrapped in remember, so it is drawn only once per bar; without that, every
    // recomposition would pick new bounds and restart the motion. The low end is 0.1–0.4 of the
    // height and the high end is 0.7–0.99.
    val start = remember { mutableStateOf(0.1f.nextFloat(0.4f)) }
    val end = remember { mutableStateOf(0.7f.nextFloat(0.99f)) }
    // The first run waits 100–599 ms, since the upper bound of nextInt is exclusive, so the bars
    // start at different times.
    val delay = remember { mutableStateOf(Random.nextInt(100, 600)) }
    // One sweep takes 225–450 ms, because 450 × 0.5 = 225 and 450 × 1.0 = 450.
    val duration = remember { mutableStateOf((450 * 0.5f.nextFloat(1.0f)).toInt()) }
    val transition = rememberInfiniteTransition()
    // Reverse mode means each cycle goes from start up to end and then back down, instead of
    // jumping back to start.
    val fraction by transition.animateFloat(
        initialValue = start.value,
        targetValue = end.value,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = duration.value,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Reverse,
            initialStartOffset = StartOffset(delay.value, StartOffsetType.Delay)
        )
    )
    // If no size is given, the bar fills its parent, and maxHeight then counts as the full height.
    BoxWithConstraints(modifier = if (size != DpSize.Unspecified) Modifier.size(size) else Modifier.fillMaxSize()) {
        // For example, a maxHeight of 40dp and a fraction of 0.5 give 20dp, and animateDpAsState
        // eases each change on top of that.
        val height by animateDpAsState(maxHeight * fraction)
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(height)
                .shadow(2.dp)
                .background(color = Color.White, shape = RoundedCornerShape(0.73.dp))
        )
    }
}

// Random value between this (inclusive) and max.
private fun Float.nextFloat(max: Float): Float {
    // For example, 0.1f.nextFloat(0.4f) with a random value of 0.5 gives 0.1 + 0.5 × 0.3 = 0.25.
    // Random.nextFloat is below 1, so the result stays below max.
    return this + Random.nextFloat() * (max - this)
}
