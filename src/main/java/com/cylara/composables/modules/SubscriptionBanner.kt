/*
 * Draws a full-width blue banner with a title and a subscribe button, and adapts it to the window
 * width. The composable reads the current window size class once and uses that single flag to pick
 * the text and button weights, the title's font size and the title's alignment. Tapping the button
 * calls onSubscribeClick and nothing else. A null title or label is shown as empty text.
 */
package com.cylara.composables.modules

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.window.core.layout.WindowWidthSizeClass

import com.cylara.composables.BasicPrimaryButton
import com.cylara.composables.TextStyles
import com.cylara.ui.theme.Blue40

@Composable
fun SubscriptionBannerModuleItem(
    title: String?,
    buttonLabel: String?,
    modifier: Modifier = Modifier,
    onSubscribeClick: () -> Unit
) {

    // Only the COMPACT width class counts as compact; medium and expanded widths both take the
    // wider-screen layout.
    val isCompact =
        currentWindowAdaptiveInfo().windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.COMPACT

    // The Box spans the full width and centers its Row, so on wide windows the Row, capped at
    // 600dp, sits in the middle of the blue background.
    Box(
        modifier = modifier
            .background(Blue40, RoundedCornerShape(3.dp))
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        Row(
            Modifier
                .padding(15.dp)
                .sizeIn(maxWidth = 600.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {

            // The weights share out the width left after the 16dp spacer. In a compact window the
            // split is 2.5 to 1.5, so the title gets 62.5%; otherwise it is 1.5 to 0.5, so the
            // title gets 75%.
            Text(
                modifier = Modifier.weight(if (isCompact) 2.5f else 1.5f),
                text = title ?: "",
                color = Color.White,
                style = TextStyles.primaryButton().copy(
                    fontSize = if (isCompact) 16.sp else 20.sp,
                    textAlign = if (isCompact) TextAlign.Start else TextAlign.Center
                )
            )

            Spacer(modifier = Modifier.width(16.dp))

            // The test tag lets UI tests find this button.
            BasicPrimaryButton(
                text = buttonLabel ?: "",
                modifier = Modifier
                    .weight(if (isCompact) 1.5f else 0.5f)
                    .testTag("subscription-banner-button"),
                textStyle = TextStyles.primaryButton(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.White,
                    contentColor = Color.Black
                ),
                shape = RoundedCornerShape(0.dp),
                contentPadding = PaddingValues(horizontal = 5.dp, vertical = 9.dp),
                onClick = onSubscribeClick
            )
        }
    }
}
