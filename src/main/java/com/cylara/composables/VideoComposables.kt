package com.cylara.composables

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cylara.R
import com.cylara.adapters.component.getFormattedDuration

/** Test tags of the horizontal video playlist. */
object HorizontalVideoTestTags {
    fun horizontalVideoPlaylistItem(index: Int) = "horizontal-video-playlist-item-$index"
}

/** Play mark and running time drawn over a video tile; nothing for a video without a duration. */
@Composable
fun VideoDurationLabel(iconModifier: Modifier = Modifier, duration: String?) {
    val text = getFormattedDuration(duration)
    if (text.isEmpty()) return
    Row(modifier = iconModifier.padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.PlayArrow, contentDescription = null, tint = Color.White)
        Text(text = text, style = TextStyles.eyebrowtText().copy(color = Color.White))
    }
}

/** Spoken summary of a video row: the module, how many videos, and the first headline. */
@Composable
fun listOfVideosContentDescription(count: Int, header: String?, firstHeadline: String?): String =
    listOfNotNull(
        header?.takeIf { it.isNotBlank() },
        "${stringResource(R.string.accessibility_label_videos_module)} $count",
        firstHeadline?.takeIf { it.isNotBlank() },
    ).joinToString(", ")
