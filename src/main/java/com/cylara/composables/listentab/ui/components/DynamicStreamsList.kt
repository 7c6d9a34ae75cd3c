/*
 * Shows live stream sections either as a single-column list or as a multi-column grid, chosen by
 * the width passed in. DynamicStreamsList sends widths under 600dp to CompactStreamsList and all
 * others to ExpandedStreamsList, whose grid parameters come from the width's size class. Both
 * layouts emit each section's heading followed by its non-null streams, and both append an empty
 * trailing item when a stream is supplied.
 */
package com.cylara.composables.listentab.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylara.R
import com.cylara.composables.listentab.ui.models.GridContentParameters
import com.cylara.composables.listentab.ui.models.LiveSection
import com.cylara.composables.listentab.ui.models.Stream

@Composable
fun DynamicStreamsList(
    sections: List<LiveSection>,
    maxWidth: Dp,
    providerLogo: String?,
    stream: Stream? = null,
    onTileClicked: (Stream) -> Unit = {},
) {
    // Both layouts share these spacing values from dimension resources and the fixed 22sp heading
    // size.
    val tileSpacing = dimensionResource(R.dimen.spacing_big)
    val horizontalPadding = dimensionResource(R.dimen.spacing_extra_big)
    val headerTextStyle = 22.sp
    Box(
        modifier = Modifier.padding(horizontal = horizontalPadding),
        contentAlignment = Alignment.TopStart,
    ) {
        // The boundary is exclusive: 599dp takes the list path, while 600dp takes the grid path
        // with the MEDIUM size.
        if (maxWidth.isCompact()) {
            CompactStreamsList(
                sections = sections,
                providerLogo = providerLogo,
                spacing = tileSpacing,
                textStyle = headerTextStyle,
                stream = stream,
                onTileClicked = onTileClicked,
            )
        } else {
            // The grid shape comes from size(): for example, 700dp maps to MEDIUM and 900dp maps
            // to EXPANDED.
            ExpandedStreamsList(
                sections = sections,
                providerLogo = providerLogo,
                verticalSpacing = tileSpacing,
                textSize = headerTextStyle,
                parameters = GridContentParameters.gridParameters(maxWidth.size()),
                stream = stream,
                onTileClicked = onTileClicked,
            )
        }
    }
}

@Composable
private fun ExpandedStreamsList(
    sections: List<LiveSection>,
    providerLogo: String?,
    verticalSpacing: Dp,
    textSize: TextUnit,
    parameters: GridContentParameters,
    stream: Stream? = null,
    onTileClicked: (Stream) -> Unit = {},
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(parameters.cellCount),
        horizontalArrangement = Arrangement.spacedBy(parameters.cellSpacing),
    ) {
        // Each heading spans all cellCount columns, so it sits on its own row and the tiles after
        // it start on a fresh row.
        sections.forEach { section ->
            item(span = { GridItemSpan(parameters.cellCount) }) {
                SectionHeading(
                    section.header,
                    textSize,
                    verticalSpacing,
                    parameters.headingSpacing,
                )
            }
            // Null streams are dropped, so a section whose streams are all null shows only its
            // heading.
            items(section.streams.filterNotNull()) { stream ->
                StreamTile(
                    stream,
                    providerLogo,
                    Modifier.padding(bottom = verticalSpacing),
                    onTileClicked,
                )
            }
        }
        // This reads the parameter, not the tile lambda's shadowing name; a full-width empty row
        // is added after every section.
        if (stream != null) {
            item(span = {
                GridItemSpan(parameters.cellCount)
            }) {}
        }
    }
}

@Composable
private fun CompactStreamsList(
    sections: List<LiveSection>,
    providerLogo: String?,
    spacing: Dp,
    textStyle: TextUnit,
    stream: Stream? = null,
    onTileClicked: (Stream) -> Unit = {},
) {
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Each section is a single lazy item holding its heading and all its tiles, so a section's
        // tiles compose together rather than one by one.
        items(sections) { section ->
            SectionHeading(section.header, textStyle, spacing)
            section.streams.filterNotNull().forEach { stream ->
                StreamTile(
                    stream,
                    providerLogo,
                    Modifier.padding(bottom = spacing),
                    onTileClicked,
                )
            }
        }
        // This matches the grid's trailing empty item; it is added only when stream is non-null.
        if (stream != null) {
            item { }
        }
    }
}

/**
 * The 600dp and 840dp thresholds split widths into three ranges, each including its lower bound.
 */
private fun Dp.isMedium() = this >= 600.dp && this < 840.dp

private fun Dp.isBig() = this >= 840.dp

private fun Dp.isCompact() = this < 600.dp

/**
 * Medium is tested first; at exactly 840dp isMedium is false and isBig is true, giving EXPANDED,
 * and anything under 600dp falls through to COMPACT.
 */
fun Dp.size(): GridContentParameters.Size =
    when {
        isMedium() -> GridContentParameters.Size.MEDIUM
        isBig() -> GridContentParameters.Size.EXPANDED
        else -> GridContentParameters.Size.COMPACT
    }
