/*
 * Builds a static preview of the vertical short-form video screen: a centered 9:16 thumbnail
 * stands in for the video, and captions, player controls, the title and a seekbar are overlaid
 * along the bottom. Children of the outer Box are drawn in declaration order, so each later layer
 * paints over the earlier ones. Every callback is an empty lambda and the playback numbers are
 * fixed, so nothing here responds to input.
 */
package com.cylara.composables.media

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.cylara.R
import com.cylara.composables.NewsImage
import com.cylara.composables.TextStyles
import com.cylara.model.structures.VideoInfo

@Composable
private fun VerticalVideoPlayerPreview(
    item: VideoInfo.ShortForm,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // The 9:16 aspect ratio, centered in whatever size the caller's modifier gives, leaves
        // bands beside or above the thumbnail when the outer box has a different shape.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .aspectRatio(9f / 16f),
            contentAlignment = Alignment.TopStart,
        ) {
            // Thumbnail in place of the video
            NewsImage(
                item.thumbnail ?: "",
                modifier = Modifier.aspectRatio(9f / 16f),
                previewFallbackResId = R.drawable.fallback9_16,
            )
        }

        // This is declared after the thumbnail box and aligned to BottomEnd, so the whole overlay
        // sits on top of the image along its bottom edge.
        Column(
            modifier = Modifier
                .align(Alignment.BottomEnd),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(14.dp, Alignment.End),
            ) {
                // weight(1f) lets the captions take all the width the controls leave free, which
                // keeps the controls pinned at the end with a 14 dp gap.
                Captions("Captions here, starting from bottom left", Modifier.padding(start = 20.dp).weight(1f))

                // Fixed flags, VideoPosition.MIDDLE and six empty callbacks fill the controls'
                // parameters.
                VerticalVideoPlayerControls(item, true, false, true, VideoPosition.MIDDLE, {}, {}, {}, {}, {}, {}, Modifier)
            }
            // The gradient runs from transparent at the top to solid black from 40% of the height
            // down, so the title and seekbar sit on a dark background.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Brush.verticalGradient(0f to Color.Transparent, .4f to Color.Black, 1f to Color.Black)
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    item.title ?: "",
                    modifier = Modifier.padding(top = 40.dp, bottom = 12.dp).padding(horizontal = 20.dp),
                    style = TextStyles.videoLabel(),
                )

                val totalMs = 56_000L
                // 56,000 × 0.35 gives 19,600 ms, so the buffered point lines up with the 0.35
                // playhead fraction below.
                val durMs = (totalMs * 0.35f).toLong()

                VideoPlayerSeekbar(
                    durationMs = totalMs,
                    bufferedMs = durMs,
                    onPositionChanged = {},
                    onSeekEnded = {},
                    currentFraction = 0.35f,
                    onSeekFraction = {},
                )
            }
        }
        // This box is drawn last, over the same centered 9:16 area as the thumbnail, and holds
        // only an empty full-size Spacer.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .aspectRatio(9f / 16f),
            contentAlignment = Alignment.TopStart,
        ) {
            Spacer(modifier = Modifier.fillMaxSize())
        }
    }
}
