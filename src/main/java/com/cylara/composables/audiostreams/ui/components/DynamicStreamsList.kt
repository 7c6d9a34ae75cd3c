/*
 * Renders live sections of streams as one vertical column, giving each section a heading and then
 * its streams as a single-column list or as a grid of equal-width rows. The choice depends on the
 * cell count in the grid parameters. Both layouts drop null streams and draw each remaining one
 * through StreamTile, passing along the same selected id, selectable flag and click callback.
 * Dp.size sorts a width into a Size bucket. The private tag helpers build the semantics content
 * descriptions that label the container, sections, rows and spacers.
 */
package com.cylara.composables.audiostreams.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cylara.R
import com.cylara.composables.audiostreams.ui.models.GridContentParameters
import com.cylara.composables.audiostreams.ui.models.GridContentParameters.Size
import com.cylara.composables.audiostreams.ui.models.LiveSection
import com.cylara.composables.audiostreams.ui.models.Stream

@Composable
fun DynamicStreamsList(
    sections: List<LiveSection>,
    selectedStreamId: String?,
    gridParameters: GridContentParameters,
    isScrollable: Boolean,
    hasDockedPlayer: Boolean = false,
    selectable: Boolean,
    modifier: Modifier = Modifier,
    onStreamClick: (Stream) -> Unit = {},
) {
    val margin = dimensionResource(R.dimen.spacing_big)

    // Scrolling is added only when asked for. Because padding comes after verticalScroll, the
    // bottom space for a docked player sits inside the scrolled content, below the last section.
    val scrollableModifier = if (isScrollable) {
        modifier
            .verticalScroll(rememberScrollState())
            .padding(
                bottom = if (hasDockedPlayer) dimensionResource(R.dimen.docked_audio_player_max_height) else 0.dp
            )
    } else {
        modifier
    }

    Column(
        modifier = scrollableModifier.semantics { contentDescription = tagContainer() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        sections.forEach { liveSection ->
            SectionHeading(
                header = liveSection.header,
                margin,
                verticalSpacing = gridParameters.headingSpacing,
                Modifier.semantics { contentDescription = tagSection(liveSection.header)})
            // A cell count of exactly 1 picks the single-column list, and any other count goes to
            // the grid.
            if (gridParameters.cellCount == 1) {
                CompactStreamsList(
                    liveSection = liveSection,
                    selectedStreamId = selectedStreamId,
                    selectable = selectable,
                    modifier = Modifier.padding(bottom = margin).semantics { contentDescription = tagCompact(liveSection.header) },
                    onStreamClick = onStreamClick
                )
            } else {
                ExpandedStreamsList(
                    liveSection = liveSection,
                    selectedStreamId = selectedStreamId,
                    parameters = gridParameters,
                    selectable = selectable,
                    modifier = Modifier.padding(bottom = margin).semantics { contentDescription = tagExpanded(liveSection.header) },
                    onStreamClick = onStreamClick
                )
            }
        }
    }
}

@Composable
private fun CompactStreamsList(
    liveSection: LiveSection,
    selectedStreamId: String?,
    selectable: Boolean,
    modifier: Modifier = Modifier,
    onStreamClick: (Stream) -> Unit = {},
) = liveSection.streams.filterNotNull().forEach {
    // The same modifier goes to every tile, so the bottom margin and compact tag land on each tile
    // rather than on the section as a whole.
    StreamTile(it, selectedStreamId, selectable, modifier, onStreamClick)
}

@Composable
private fun ExpandedStreamsList(
    liveSection: LiveSection,
    selectedStreamId: String?,
    parameters: GridContentParameters,
    selectable: Boolean,
    modifier: Modifier = Modifier,
    onStreamClick: (Stream) -> Unit = {},
) {
    val streams = liveSection.streams.filterNotNull()
    // For example, 7 streams at 3 cells give remainder 1 and rows of 3, 3 and 1, so the last row
    // gets 2 spacers.
    val remainder = streams.size.rem(parameters.cellCount)
    val streamRows = streams.chunked(parameters.cellCount)

    streamRows.forEachIndexed { index, rowStreams ->
        val isLast = index.plus(1) == streamRows.size
        Row(
            Modifier
                .fillMaxWidth()
                .semantics { contentDescription = tagRow(index) },
            Arrangement.spacedBy(parameters.cellSpacing),
            Alignment.Top
        ) {
            rowStreams.forEach {
                // weight(1f) splits the row evenly between its children, so each tile's width is
                // set by cellCount, not by how many tiles the row holds.
                StreamTile(it, selectedStreamId, selectable, modifier.weight(1f), onStreamClick)
            }
            // Fill the incomplete last row so tiles keep the same width
            if (isLast && remainder != 0) repeat(parameters.cellCount.minus(remainder)) {
                // Spacer tags count from 0 within the last row of each section.
                Spacer(Modifier.weight(1f).semantics { contentDescription = tagSpacer(it) })
            }
        }
    }
}

/**
 * Widths below 600.dp are COMPACT, 600.dp up to but not including 840.dp are MEDIUM, and 840.dp or
 * more are EXPANDED. For example, 700.dp gives MEDIUM.
 */
fun Dp.size(): Size = when {
    isMedium() -> Size.MEDIUM
    isBig() -> Size.EXPANDED
    else -> Size.COMPACT
}

private fun Dp.isMedium(): Boolean = this >= 600.dp && this < 840.dp
private fun Dp.isBig(): Boolean = this >= 840.dp

private fun tagContainer() = "streams:container"
/**
 * A null header becomes "unknown", so several sections without headers get the same tag.
 */
private fun tagSection(header: String?) = "streams:section:${header ?: "unknown"}"
private fun tagExpanded(section: String?) = "streams:expanded:${section ?: "unknown"}"
private fun tagCompact(section: String?) = "streams:compact:${section ?: "unknown"}"
/**
 * Row indexes start again at 0 in each section, so row tags repeat across sections.
 */
private fun tagRow(index: Int) = "streams:row:$index"
private fun tagSpacer(index: Int) = "streams:spacer:$index"
