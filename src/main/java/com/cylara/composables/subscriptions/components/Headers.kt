/*
 * Renders a centered title with an optional subtitle beneath it, stacked in a column with a 6 dp
 * gap, using subscription header styles that callers may override.
 */
package com.cylara.composables.subscriptions.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.cylara.composables.TextStyles

@Composable
fun Header(
    title: String,
    subtitle: String?,
    modifier: Modifier = Modifier,
    titleStyle: TextStyle = TextStyles.subscriptionHeaderTitle(),
    subtitleStyle: TextStyle = TextStyles.subscriptionHeaderSubtitle(),
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = title,
            textAlign = TextAlign.Center,
            style = titleStyle,
        )
        // A null, empty or whitespace-only subtitle adds no second Text, so the column holds only
        // the title and no 6 dp gap appears under it; the null check also lets subtitle pass as a
        // non-null String below.
        if (!subtitle.isNullOrBlank()) {
            Text(
                text = subtitle,
                textAlign = TextAlign.Center,
                style = subtitleStyle,
            )
        }
    }
}
