/*
 * Shows audio metadata as a bordered column of label/value rows. AudioMetadataList walks the list
 * in order, picks padding by position and hands each entry to AudioMetadataItem, then draws a
 * divider after it. AudioMetadataItem gives each row a test tag from its metadata and merges its
 * texts into one accessibility node.
 */
package com.cylara.composables.podcast

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cylara.composables.TextStyles

@Composable
fun AudioMetadataItem(metadata: AudioMetadata, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .testTag(metadata.tag)
            .semantics(mergeDescendants = true) {
                // Merges label and value into a single accessibility node.
            }.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // SpaceBetween places the label at the left edge and the value at the right edge, inside a
        // 16dp side inset.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The explicit color and fontSize arguments take precedence over the same settings in
            // the passed style.
            Text(
                text = metadata.label,
                color = Color.Black,
                fontSize = 14.sp,
                style = TextStyles.podcastEpisodeMetadataLabel(),
            )
            Text(
                text = metadata.value,
                color = Color.Gray,
                fontSize = 14.sp,
                style = TextStyles.podcastEpisodeMetadataValue(),
            )
        }
    }
}

@Composable
fun AudioMetadataList(metadata: List<AudioMetadata>, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .border(
                width = 1.dp,
                color = Color.LightGray,
                shape = RoundedCornerShape(0.dp)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The padding test only runs for existing entries, so an empty list draws just the border.
        metadata.forEachIndexed { index, item ->
            val itemModifier = if (index == metadata.indices.first) {
                Modifier.padding(vertical = 15.dp)
            } else {
                Modifier.padding(top = 10.dp, bottom = 15.dp)
            }
            AudioMetadataItem(metadata = item, modifier = itemModifier)
            // A divider follows every row, including the last, so three entries give three
            // dividers. It is inset 10dp on each side, while the row text is inset 16dp.
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 10.dp),
                thickness = 1.dp,
                color = Color.LightGray
            )
        }
    }
}
