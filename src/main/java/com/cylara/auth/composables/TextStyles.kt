/*
 * Builds a text style for MVPD screens by overriding four attributes of the ambient text style:
 * color, size, weight and font family. The defaults are 22 sp, normal weight, the grey_80 color
 * resource and the FoundersGroteskCondensed family.
 */
package com.cylara.auth.composables

import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import com.cylara.R
import com.cylara.ui.theme.FoundersGroteskCondensed

/**
 * Returns a customizable [TextStyle] used across MVPD-related UI components.
 */
@Composable
fun mvpdTextStyle(
    alpha: Float = 1f,
    fontSize: TextUnit = 22.sp,
    color: Color = colorResource(id = R.color.grey_80),
    fontWeight: FontWeight = FontWeight.Normal,
    fontFamily: FontFamily = FoundersGroteskCondensed,
): TextStyle {
    // Attributes not set here come from the surrounding LocalTextStyle. Alpha replaces the color's
    // own alpha, so a half-transparent color passed with the default alpha of 1 renders fully
    // opaque.
    return LocalTextStyle.current.copy(
        color = color.copy(alpha = alpha),
        fontSize = fontSize,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
    )
}
