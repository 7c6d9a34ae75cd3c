/*
 * Draws a fixed-style top app bar for a preferences screen, with a centred title and a close
 * button on the right. Its height is capped by a dimension resource outside previews, and the
 * colours are fixed to white and black. The only action goes back through onClose.
 */
package com.cylara.composables.appbars

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cylara.R
import com.cylara.composables.CloseButton
import com.cylara.composables.TextStyles

@Composable
fun ManagePreferencesAppBar(
    header : String,
    onClose : () -> Unit,
    modifier: Modifier = Modifier
) {
    // In a Compose preview this is true, and the height cap is dropped.
    val isPreview = LocalInspectionMode.current
    // Dp.Unspecified as the max leaves heightIn with no upper bound, so previews keep their
    // natural height. Elsewhere the bar is clamped to actionBarHeight.
    val maxHeight = if (isPreview) Dp.Unspecified else dimensionResource(R.dimen.actionBarHeight)
    CenterAlignedTopAppBar(
        title = {
            Text(
                text = header,
                style = TextStyles.appbarTitle()
            )
        },
        modifier = modifier.heightIn(max = maxHeight),
        actions = {
            CloseButton(
                onClosePressed = onClose,
                modifier = Modifier,
                colors = IconButtonDefaults.iconButtonColors(
                    contentColor = Color.Black                  // X icon color
                )
            )
        },
        colors =
            TopAppBarDefaults.topAppBarColors(
                containerColor = Color.White,
                titleContentColor = Color.Black,
                actionIconContentColor = Color.Black
            ),
        windowInsets = WindowInsets(
            top = 0.dp,
            bottom = 0.dp
        )
    )
}
