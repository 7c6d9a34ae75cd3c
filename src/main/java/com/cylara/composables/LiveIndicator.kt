/*
 * Draws a compact red badge holding a BlinkingDot followed by the label in upper case, on a
 * rounded background with small side padding.
 */
package com.cylara.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cylara.ui.theme.Red50

@Composable
fun LiveIndicator(
    label: String,
    modifier: Modifier = Modifier,
    dotSize: Dp = 6.dp,
    style: TextStyle = TextStyles.liveBadge()
) {
    // Padding comes after the background, so the red fill also covers the 4 dp side padding;
    // children sit 5 dp apart and are centered vertically.
    Row(
        modifier = modifier
            .background(color = Red50, shape = RoundedCornerShape(2.dp))
            .padding(horizontal = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp, Alignment.Start),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BlinkingDot(size = dotSize)
        // The label is upper-cased here, so callers may pass any case.
        Text(
            text = label.uppercase(),
            style = style
        )
    }
}
