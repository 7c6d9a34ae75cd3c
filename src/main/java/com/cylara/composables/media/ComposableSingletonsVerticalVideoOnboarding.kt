/*
 * Supplies row-scoped content that shows the label Dismiss in the moreButton text style, with its
 * color replaced by white.
 */
package com.cylara.composables.media

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.cylara.composables.TextStyles

val dismissButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = "Dismiss",
        style = TextStyles.moreButton().copy(color = Color.White)
    )
}
