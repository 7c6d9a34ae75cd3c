/*
 * Renders the now-playing panel for a stream: a box with a gradient background holding a column
 * with the program image, a fixed uppercase label, the program title and the station name. Each
 * optional row is skipped when its stream field is null. Rows are separated by a spacing that
 * callers can override. All text comes from one derived style, so the rows share size and line
 * height.
 */
package com.cylara.composables.listentab.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cylara.R
import com.cylara.composables.listentab.ui.models.Stream
import com.cylara.ui.theme.FoundersGroteskMono
import com.skydoves.landscapist.glide.GlideImage

import java.util.Locale

@Composable
fun CurrentProgram(
    stream: Stream,
    modifier: Modifier = Modifier,
    spacing: Dp = dimensionResource(R.dimen.stream_metadata_vertical_spacing),
    imageSize: Dp = dimensionResource(R.dimen.show_image_size),
) {
    // Fill and gradient come before the caller's modifier, so caller padding insets the content
    // while the gradient still covers the whole box, fading from 28% black at the start edge to
    // transparent at the end.
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.horizontalGradient(
                    *listOf(
                        Pair(0f, Color.Black.copy(alpha = .28f)),
                        Pair(1f, Color.Black.copy(alpha = 0f)),
                    ).toTypedArray()
                ), shape = RectangleShape
            )
            .then(
                modifier
            )
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(spacing),
            horizontalAlignment = Alignment.Start
        ) {
            // The image slot appears whenever a program exists; a null tease still renders it,
            // loading an empty model.
            stream.program?.apply {
                // requiredSize comes first and fixes the constraints to imageSize, so the
                // following size(56.dp) is held to them; corners are clipped to a 6dp radius.
                GlideImage(
                    imageModel = { tease ?: "" },
                    modifier = Modifier
                        .requiredSize(imageSize)
                        .clip(RoundedCornerShape(6.dp))
                        .size(56.dp),
                    previewPlaceholder = R.drawable.show_image
                )
            }
            // One base style is built and copied per row, with a line height equal to the 12sp
            // font size to keep rows tight.
            val itemStyle =
                sectionHeadingStyle(0.6f, fontSize = 12.sp, color = Color.White).copy(lineHeight = 12.sp)
            // This adds to the column's spacedBy gap, so the image-to-label distance is spacing
            // plus this resource.
            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.stream_metadata_image_spacer)))
            // Locale.ROOT keeps uppercasing independent of the device language's case rules.
            Text(
                text = stringResource(id = R.string.stream_now_playing).uppercase(Locale.ROOT),
                style = itemStyle.copy(
                    fontFamily = FoundersGroteskMono
                ),
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start,
            )
            // Skipped if either program or title is null; shown at full alpha and semibold, cut to
            // two lines with an ellipsis.
            stream.program?.title?.let {
                Text(
                    text = it.uppercase(Locale.ROOT),
                    color = itemStyle.color.copy(alpha = 1f),
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = itemStyle.copy(fontWeight = FontWeight.SemiBold)
                )
            }
            // Station text keeps its stored case, has no line limit, and is omitted when null.
            stream.station?.let {
                Text(
                    text = it,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Start,
                    style = itemStyle
                )
            }
        }
    }
}
