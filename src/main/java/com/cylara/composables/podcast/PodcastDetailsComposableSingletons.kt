/*
 * Holds a composable lambda that draws a small "Bonus" badge: a white plus icon on an orange
 * background, then black "Bonus" text, laid out in a padded row. Its ColumnScope receiver means it
 * can only be invoked from inside a Column.
 */
package com.cylara.composables.podcast

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// "Bonus" badge shown inside the episode card
internal val bonusEpisodeBadge: @Composable ColumnScope.() -> Unit = {
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier.padding(
            horizontal = 6.dp,
            vertical = 3.dp
        )
    ) {
        // Clipping to 2dp rounded corners trims the icon's orange background, because that
        // background is drawn inside this clipped box.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.clip(
                RoundedCornerShape(2.dp)
            )
        ) {
            // The background is on the icon's own modifier, so the orange fills only the icon's
            // bounds; contentDescription gives screen readers a label.
            Icon(
                imageVector = Icons.Default.Add,
                tint = Color.White,
                contentDescription = "Bonus Episode",
                modifier = Modifier
                    .background(Color(0xFFE88500)),
            )
        }
        // Centered vertically in the top-aligned row, so the text lines up with the middle of the
        // icon rather than its top.
        Text("Bonus",
            color = Color.Black,
            fontSize = 11.sp,
            modifier = Modifier
                .padding(start = 4.dp, end = 4.dp)
                .align( Alignment.CenterVertically)
        )
    }
}
