/*
 * Renders the shorts tab title through the shared Heading and presents it to accessibility
 * services as a single heading with the localized text.
 */
package com.cylara.composables.shortsTab

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading

import com.cylara.R
import com.cylara.composables.listentab.ui.components.Heading

@Composable
fun ShortsTabHeading() {
    val headingString = stringResource(R.string.shorts)
    Heading(
        text = stringResource(R.string.shorts),
        modifier = Modifier.clearAndSetSemantics {
            contentDescription = headingString
            heading()
        }
    )
}
