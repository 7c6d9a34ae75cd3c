/*
 * Declares font families backed by bundled font resources. A Font without a weight or style is
 * registered as normal weight, upright. When text asks for a weight or style, Compose uses the
 * closest face in the family.
 */
package com.cylara.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import com.cylara.R

/**
 * Has a single regular face, so every weight and style request resolves to this one file.
 */
val FoundersGroteskMono = FontFamily(
    Font(R.font.foundersgroteskmono_regular)
)

val FoundersGroteskCondensed = FontFamily(
    Font(R.font.foundersgroteskcondensed_regular),
    Font(R.font.foundersgroteskcondensed_light, FontWeight.Light),
    Font(R.font.foundersgroteskcondensed_medium, FontWeight.Medium),
    Font(R.font.foundersgroteskcondensed_semibold, FontWeight.SemiBold),
    Font(R.font.foundersgroteskcondensed_bold, FontWeight.Bold),
)

/**
 * Supplies regular, italic, bold and bold italic faces.
 */
val PublicoText = FontFamily(
    Font(R.font.publicotext_regular),
    Font(R.font.publicotext_italic, FontWeight.Normal, FontStyle.Italic),
    Font(R.font.publicotext_bold, FontWeight.Bold),
    Font(R.font.publicotext_bolditalic, FontWeight.Bold, FontStyle.Italic),
)
