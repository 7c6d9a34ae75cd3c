/*
 * Supplies spacing and switch colors for newsletter rows, all read during composition. The spacing
 * follows the isLargeLayout boolean resource, and the switch colors keep a white thumb in every
 * state.
 */
package com.cylara.composables.subscriptions.newsletters

import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.unit.dp
import com.cylara.R
import com.cylara.ui.theme.Blue40

internal object NewsletterDefaults {
    /**
     * With isLargeLayout true, vertical is 26.dp and horizontal 36.dp; otherwise 20.dp and 0.dp,
     * so the small layout has no side inset.
     */
    val vertical @Composable get() = if (booleanResource(R.bool.isLargeLayout)) 26.dp else 20.dp
    val horizontal @Composable get() = if (booleanResource(R.bool.isLargeLayout)) 36.dp else 0.dp

    @Composable
    fun colors(): SwitchColors {
        // This gray is the unchecked track and, at 40% alpha, every disabled track and border, so
        // a disabled switch differs between checked and unchecked only by thumb position.
        val gradient = Color(0xFFE5E5E5)
        return SwitchDefaults.colors(
            checkedTrackColor = Blue40, checkedThumbColor = Color.White,
            uncheckedTrackColor = gradient, uncheckedThumbColor = Color.White,
            disabledCheckedTrackColor = gradient.copy(alpha = .4f), disabledCheckedThumbColor = Color.White, disabledCheckedBorderColor = gradient.copy(alpha = .4f),
            disabledUncheckedTrackColor = gradient.copy(alpha = .4f), disabledUncheckedThumbColor = Color.White, disabledUncheckedBorderColor = gradient.copy(alpha = .4f)
        )
    }
}
