/*
 * Lays out a screen with an optional top app bar heading above a column of content, adapting both
 * to the available width. NBCScaffold reads maxWidth from BoxWithConstraints and passes it to
 * topBarPadding, which picks the bar's insets by size class. It also passes the same width to the
 * content lambda. topBarPadding reads dimension resources, so it can only take effect inside
 * composition.
 */
package com.cylara.composables.listentab.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cylara.R
import com.cylara.composables.listentab.ui.models.GridContentParameters

/**
 * The caller's modifier is applied to the inner Column, not the Scaffold, so it shapes only the
 * content area.
 */
@Composable
fun NBCScaffold(
    modifier: Modifier = Modifier,
    heading: String? = null,
    headingContentDescription: String? = null,
    content: @Composable ColumnScope.(maxWidth: Dp) -> Unit,
) {
    BoxWithConstraints {
        Scaffold(
            topBar = {
                heading?.let {
                    // clearAndSetSemantics replaces the Heading's own semantics, so accessibility
                    // services announce headingContentDescription rather than the visible text.
                    // heading() marks it as a heading so they can navigate to it; with a null
                    // heading, no top bar is composed.
                    TopAppBar(
                        title = {
                            Heading(
                                text = it,
                                modifier = Modifier
                                    .clearAndSetSemantics(
                                        properties = {
                                            contentDescription =
                                                headingContentDescription ?: ""
                                            heading()
                                        },
                                    ),
                            )
                        },
                        modifier = Modifier.topBarPadding(this@BoxWithConstraints.maxWidth),
                    )
                }
            },
            containerColor = MaterialTheme.colorScheme.background,
        ) { paddingValues ->
            Column(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(
                        top = paddingValues.calculateTopPadding(),
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Only the Scaffold's top padding is applied to the Column; its bottom and
                // horizontal padding values are not used.
                content(this@BoxWithConstraints.maxWidth)
            }
        }
    }
}

/**
 * composed is required because dimensionResource is a composable call. The when is exhaustive over
 * the three sizes: compact gets equal horizontal insets, while medium and expanded get only a
 * start inset, zero end padding and an extra bottom gap.
 */
fun Modifier.topBarPadding(maxWidth: Dp): Modifier = composed {
    val size = maxWidth.size()
    when (size) {
        GridContentParameters.Size.COMPACT ->
            padding(
                horizontal = dimensionResource(id = R.dimen.spacing_medium),
                vertical = dimensionResource(id = R.dimen.listen_top_bar_padding),
            )

        GridContentParameters.Size.MEDIUM,
        GridContentParameters.Size.EXPANDED,
        ->
            padding(
                start = dimensionResource(id = R.dimen.spacing_extra_big),
                top = dimensionResource(id = R.dimen.listen_top_bar_padding),
                end = 0.dp,
                bottom = dimensionResource(id = R.dimen.spacing_big),
            )
    }
}
