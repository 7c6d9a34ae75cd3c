/*
 * Draws heading text that accessibility services treat as a heading, and tags each heading with a
 * prefixed content description string. Heading applies a caller style that defaults to
 * sectionHeadingStyle. That style is built from the ambient text style with SemiBold weight and an
 * adjustable size, color, alpha and font. SectionHeading takes its font size from a dimension
 * resource and adds padding around the text. It draws nothing when the title is null.
 */
package com.cylara.composables.audiostreams.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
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

import com.cylara.R
import com.cylara.composables.TextStyles
import com.cylara.ui.theme.FoundersGroteskCondensed

@Composable
fun Heading(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = sectionHeadingStyle()
) {
    Text(
        text = text,
        modifier =
            modifier.semantics {
                // The description is the tag string, not the plain text, so "News" becomes
                // "heading:text:News".
                contentDescription = tagHeadingText(text)
                heading()
            },
        style = style
    )
}

@ReadOnlyComposable
@Composable
fun sectionHeadingStyle(
    alpha: Float = 1f,
    fontSize: TextUnit = 32.sp,
    textColor: Color = colorResource(R.color.primary_text),
    fontFamily: FontFamily = FoundersGroteskCondensed
): TextStyle {
    // Copying LocalTextStyle keeps any attributes not set here, such as line height, from the
    // surrounding theme. The alpha replaces the color's own alpha rather than multiplying it, so
    // alpha 0.5 gives a half-transparent text color.
    return LocalTextStyle.current.copy(
        color = textColor.copy(alpha = alpha),
        fontSize = fontSize,
        fontWeight = FontWeight.SemiBold,
        fontFamily = fontFamily
    )
}

@Composable
fun SectionHeading(title: String?, paddingBottom: Dp, paddingHorizontal: Dp = 0.dp, modifier: Modifier = Modifier) {
    // Only the numeric value of the dimension is kept, so a 24dp resource becomes 24.sp and then
    // scales with the user's font size setting.
    val headerFontSize = dimensionResource(R.dimen.module_header_text_size).value.sp
    val containerModifier =
        modifier
            .fillMaxWidth()
            .padding(bottom = paddingBottom)
            .padding(horizontal = paddingHorizontal)
            .semantics { contentDescription = tagSectionContainer(title) }
    // With a null title nothing is composed, so the padding takes up no space either.
    title?.let {
        Text(
            text = title,
            modifier = containerModifier.semantics {
                // Gives "section:heading:<title>", for example "section:heading:Podcasts".
                contentDescription = tagSectionHeading(title)
                heading()
            },
            style = TextStyles.listenSectionHeader(headerFontSize)
        )
    }
}

private fun tagSectionHeading(header: String) = "section:heading:$header"

/**
 * A null header is written as "EMPTY", giving "section:container:EMPTY".
 */
private fun tagSectionContainer(header: String?) = "section:container:${header ?: "EMPTY"}"

private fun tagHeadingText(heading: String) = "heading:text:$heading"
