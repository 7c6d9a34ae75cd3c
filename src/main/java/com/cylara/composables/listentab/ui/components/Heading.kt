/*
 * Renders section headings in Compose: SectionHeading builds a full-width, padded modifier marked
 * as an accessibility heading and passes it, with a half-transparent style, to Heading, which
 * draws plain Text. Both style helpers start from the ambient LocalTextStyle and override color,
 * size, weight and font family, and the alpha variant just fixes alpha and delegates.
 */
package com.cylara.composables.listentab.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylara.ui.theme.FoundersGroteskCondensed

@Composable
fun Heading(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = sectionHeadingStyle()
) {
    Text(
        text = text,
        modifier = modifier,
        style = style
    )
}

@Composable
fun SectionHeading(
    text: String?,
    fontSize: TextUnit,
    verticalPadding: Dp,
    horizontalPadding: Dp = 0.dp
) {
    // A null text emits nothing at all, so callers can pass optional titles without checking them
    // first.
    text?.let {
        val style = sectionHeadingAlphaStyle(fontSize = fontSize)

        val modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = horizontalPadding,
                vertical = verticalPadding
            )
            .semantics(mergeDescendants = false) {
                // Screen readers announce the uppercased text, so "Top Shows" is read as "TOP
                // SHOWS", while the visible text keeps its case.
                contentDescription = it.uppercase()
                // Marking this as a heading lets accessibility services jump between sections.
                heading()
            }

        Heading(
            text = it,
            modifier = modifier,
            style = style
        )
    }
}

@Composable
fun sectionHeadingStyle(
    alpha: Float = 1f,
    fontSize: TextUnit = 28.sp,
    color: Color = Color.Black,
    fontFamily: FontFamily = FoundersGroteskCondensed
): TextStyle {
    // Copying the current style keeps inherited attributes such as line height. The alpha replaces
    // the color's own alpha, so Color.Black with alpha 0.5 becomes 50% black.
    return LocalTextStyle.current.copy(
        color = color.copy(alpha = alpha),
        fontSize = fontSize,
        fontWeight = FontWeight.SemiBold,
        fontFamily = fontFamily
    )
}

@Composable
fun sectionHeadingAlphaStyle(
    fontSize: TextUnit = 28.sp,
    color: Color = Color.Black,
    fontFamily: FontFamily = FoundersGroteskCondensed
): TextStyle {
    // The fixed 0.5 alpha is the only difference from sectionHeadingStyle.
    return sectionHeadingStyle(
        alpha = 0.5f,
        fontSize = fontSize,
        color = color,
        fontFamily = fontFamily
    )
}
