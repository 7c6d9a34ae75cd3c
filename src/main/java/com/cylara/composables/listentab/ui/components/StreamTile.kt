/*
 * Renders a clickable card for one audio stream. The card shows a cropped background image and a
 * status badge with the stream and provider logos, plus a side panel for the current program when
 * the stream has one. StreamTile builds the card and hands the indicator area to
 * StreamStateIndicator, which stacks StreamTileStatus above StreamLogo. tileContentDescription
 * picks one spoken sentence from the stream's state, program title and playing flag. Taps pass the
 * whole Stream back through onClick, except for unavailable streams.
 */
package com.cylara.composables.listentab.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cylara.R
import com.cylara.composables.listentab.ui.models.Stream
import com.cylara.composables.listentab.ui.models.StreamState
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

@Composable
fun StreamTile(
    stream: Stream,
    providerLogo: String?,
    modifier: Modifier = Modifier,
    onClick: (Stream) -> Unit = {},
) {
    // Computed before the Card because it is a composable call and cannot run inside the
    // non-composable semantics lambda below.
    val contentDescription = tileContentDescription(stream)
    // Built once so the Card and its clipped content share the same corner radius.
    val shape = RoundedCornerShape(dimensionResource(R.dimen.stream_title_corner_radius))
    Card(
        modifier = modifier
            .height(dimensionResource(R.dimen.stream_title_height))
            .clearAndSetSemantics {
                // Clearing child semantics means the badge, logos and program text are not read
                // one by one, so this description must cover everything the tile shows.
                this.contentDescription = contentDescription
                // Announced as a button so a screen reader presents the whole tile as a single
                // control.
                role = Role.Button
            }
            .clickable(
                enabled = stream.state != StreamState.NotAvailable,
                onClick = { onClick(stream) },
            ),
        shape = shape,
    ) {
        // The image fills this box and the indicator or row is drawn on top of it, aligned to the
        // top-start corner.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            GlideImage(
                imageModel = {
                    stream.background ?: ""
                },
                modifier = Modifier.fillMaxSize(),
                imageOptions = ImageOptions(
                    alignment = Alignment.Center,
                    contentScale = ContentScale.Crop,
                ),
                previewPlaceholder = R.drawable.audio_nbc_news_now_compat_bg,
            )
            // A stream with no program gets the indicator alone at its natural size; with a
            // program the indicator shares the width with the program panel.
            if (stream.program == null) {
                StreamStateIndicator(
                    logo = stream.logo,
                    providerLogo = providerLogo,
                    streamState = stream.state,
                )
            } else {
                // The weights split the row 3 to 2, so a 500dp row gives the indicator 300dp and
                // the program 200dp.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    StreamStateIndicator(
                        logo = stream.logo,
                        providerLogo = providerLogo,
                        streamState = stream.state,
                        modifier = Modifier.weight(3f),
                    )
                    // Horizontal padding is applied after the weight, so it eats into the
                    // program's share rather than widening it.
                    CurrentProgram(
                        stream = stream,
                        modifier = Modifier
                            .weight(2f)
                            .padding(
                                horizontal = dimensionResource(R.dimen.spacing_big),
                                vertical = 0.dp,
                            )
                            .align(Alignment.CenterVertically),
                    )
                }
            }
        }
    }
}

@Composable
private fun StreamLogo(
    logo: String?,
    providerLogo: String?,
    modifier: Modifier = Modifier,
    poweredByWidth: Dp = dimensionResource(id = R.dimen.powered_by_width),
) {
    // Spacing goes between the brand logo and the provider line, and both are left-aligned.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.spacing_big)),
        horizontalAlignment = Alignment.Start,
    ) {
        BrandLogo(
            url = logo,
            modifier = Modifier.requiredWidth(dimensionResource(id = R.dimen.stream_logo_size)),
        )
        // requiredWidth ignores the parent's constraints, and the padding that follows is taken
        // from inside that fixed width.
        PoweredByTuneIn(
            imageUrl = providerLogo,
            modifier = Modifier
                .requiredWidth(poweredByWidth)
                .padding(start = dimensionResource(id = R.dimen.spacing_big)),
        )
    }
}

@Composable
private fun StreamStateIndicator(
    logo: String?,
    providerLogo: String?,
    streamState: StreamState,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier, such as a Row weight, is applied before this padding, so the padding
    // sits inside the allotted space.
    Column(
        modifier = modifier.padding(dimensionResource(id = R.dimen.spacing_big)),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.spacing_extra_big)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The badge is stretched to full width so it spans the indicator column above the logos.
        StreamTileStatus(
            streamState = streamState,
            modifier = Modifier.fillMaxWidth(),
        )
        StreamLogo(
            logo = logo,
            providerLogo = providerLogo,
        )
    }
}

@Composable
private fun tileContentDescription(stream: Stream): String =
    when (val state = stream.state) {
        is StreamState.Live -> {
            // Falls back to the description without a title when the program or its title is missing.
            val title = stream.program?.title
            // The program may be present with a null title, so the tile can show a program panel
            // while still using a description without a title.
            if (title != null) {
                // Four Live variants come from crossing title presence with isPlaying; a null
                // station is passed through orEmpty so the format argument is never null.
                if (state.isPlaying) {
                    stringResource(
                        R.string.available_playing_stream_with_title_content_description,
                        stream.station.orEmpty(),
                        title,
                    )
                } else {
                    stringResource(
                        R.string.available_not_playing_stream_with_title_content_description,
                        stream.station.orEmpty(),
                        title,
                    )
                }
            } else {
                if (state.isPlaying) {
                    stringResource(
                        R.string.available_playing_stream_without_title_content_description,
                        stream.station.orEmpty(),
                    )
                } else {
                    stringResource(
                        R.string.available_not_playing_stream_without_title_content_description,
                        stream.station.orEmpty(),
                    )
                }
            }
        }

        // Unavailable streams get only the station in their description, matching the tile's
        // disabled click.
        StreamState.NotAvailable -> {
            stringResource(
                R.string.unavailable_stream_content_description,
                stream.station.orEmpty(),
            )
        }
    }

@Composable
private fun StreamTileStatus(
    streamState: StreamState,
    modifier: Modifier = Modifier,
) {
    // This when has no else branch, so adding a StreamState subtype forces a new case here and in
    // tileContentDescription.
    when (streamState) {
        is StreamState.Live -> LiveStreamBadge(streamState.isPlaying, modifier)
        StreamState.NotAvailable -> LiveStreamNotAvailableBadge(modifier)
    }
}
