/*
 * Draws a compact white badge holding a 20dp tinted asterisk icon, plus the uppercased label text
 * when showLabel is true. Two accent lines are painted just outside the left and bottom edges. The
 * same string resource feeds both the row's content description and the visible text, so
 * accessibility is the same whether or not the text shows.
 */
package com.cylara.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.cylara.R
import com.cylara.composables.icons.Asterisk
import com.cylara.ui.theme.Blue40

@Composable
fun SubscriberBadge(modifier: Modifier = Modifier, showLabel: Boolean, bordered: Boolean = false) {
    // Resolved once and reused: the raw string becomes the semantics description and the
    // uppercased copy becomes the visible text.
    val label = stringResource(R.string.subscriber_badge_label)
    Row(
        modifier = modifier
            .semantics { contentDescription = label }
            // Accent lines just outside the left edge and along the bottom edge
            .drawBehind {
                // Only the stroke width scales with density; the -2f and -4f offsets below are raw
                // pixels.
                val strokeWidth = 2.dp.toPx()
                // With height 40px and stroke 4px, this vertical line at x = -2 runs from y = 4 to
                // y = 44, so it is shifted down by one stroke width.
                drawLine(
                    color = Blue40,
                    start = Offset(-2f, size.height + strokeWidth),
                    end = Offset(-2f, strokeWidth),
                    strokeWidth = strokeWidth,
                )
                // Centred at height + stroke/2, the line's top edge meets the bottom edge: with
                // height 40 and stroke 4 it covers y 40 to 44, from x = -4 to width - 4.
                drawLine(
                    color = Blue40,
                    start = Offset(-2f * 2, size.height + strokeWidth / 2),
                    end = Offset(-2f * 2 + size.width, size.height + strokeWidth / 2),
                    strokeWidth = strokeWidth,
                )
            }
            .background(Color.White)
            .testTag("subscriber-badge"),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The border is added only when bordered; otherwise the empty Modifier leaves just the
        // fixed 20dp size.
        Box(
            modifier = Modifier
                .size(20.dp)
                .then(if (bordered) Modifier.border(1.dp, Blue40) else Modifier),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Asterisk,
                contentDescription = null,
                tint = Blue40
            )
        }
        // With showLabel false only the icon is visible, but the row still reports the label
        // through semantics.
        if (showLabel) {
            Text(
                text = label.uppercase(),
                style = TextStyles.subscriberBadge(),
                modifier = Modifier
                    .padding(end = 4.dp)
                    .testTag("subscriber-badge-label")
            )
        }
    }
}
