/*
 * Renders one audio stream as a clickable card: a cropped background image, a status badge, the
 * station logo with optional powered-by text and, when the stream has a program, the current
 * program beside them. StreamTile picks one of two layouts depending on whether a program is
 * present, and StreamStateIndicator stacks the badge from StreamTileStatus over the logos from
 * StreamLogo. The card's clearAndSetSemantics gives screen readers one description, built by
 * tileContentDescription, and the role of a button. The private tag helpers build
 * content-description strings for the tile's parts from the station, the state or a logo's last
 * path segment.
 */
package com.cylara.composables.audiostreams.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cylara.R
import com.cylara.composables.audiostreams.ui.models.Stream
import com.cylara.composables.audiostreams.ui.models.StreamState
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

// Content-description tags identifying the parts of a tile.
private fun tileId(stream: Stream): String = (stream.station ?: stream.hashCode()).toString()

/**
 * Keys each tile by its station, or by the stream's hash code when the station is null, so a
 * station of "abc" gives "streams:tile:abc".
 */
private fun tagTile(stream: Stream): String = "streams:tile:" + tileId(stream)

/**
 * This helper and the three below add a fixed suffix to the tile key, so every part of one tile
 * shares the same prefix.
 */
private fun tagTileContent(stream: Stream): String = tagTile(stream) + ":content"

private fun tagBg(stream: Stream): String = tagTile(stream) + ":bg"

private fun tagRow(stream: Stream): String = tagTile(stream) + ":row"

private fun tagProgram(stream: Stream): String = tagTile(stream) + ":program"

/**
 * Tags depend only on the state, not the station, so tiles in the same state share them; callers
 * add ":container", ":badge" or ":logosContainer" to tell the parts apart.
 */
private fun tagStateContainer(state: StreamState): String =
    when (state) {
        is StreamState.Live ->
            if (state.isPlaying) "streams:tile:state:live:playing" else "streams:tile:state:live:paused"
        StreamState.NotAvailable -> "streams:tile:state:not_available"
    }

/**
 * Only the text after the last '/' is kept, so "a/b/logo.png" gives
 * "streams:tile:brandLogo:logo.png", a string with no '/' is kept whole, and null gives "none".
 */
private fun tagBrandLogo(url: String?): String =
    "streams:tile:brandLogo:" + (url?.substringAfterLast('/') ?: "none")

/**
 * StreamLogo passes the powered-by text here rather than a URL, so that text usually appears whole
 * in the tag.
 */
private fun tagProviderLogo(url: String?): String =
    "streams:tile:providerLogo:" + (url?.substringAfterLast('/') ?: "none")

/**
 * Stream tile displaying the stream's background, state, logos and current program.
 *
 * Accessibility:
 * - The tile is a clickable element (TalkBack will announce as a button)
 * - Content description dynamically describes state (playing/paused/not available)
 * - Station name and program title included in content description
 *
 * @param stream Stream data to display
 * @param poweredBy Localized "Powered by TuneIn" text
 * @param showPoweredBy Whether to show "Powered by TuneIn" branding
 * @param modifier Modifier
 * @param onClick Callback invoked when tile is clicked, receives the stream
 */
@Suppress("ModifierMissing") // Modifier is passed and properly chained
@Composable
fun StreamTile(
    stream: Stream,
    poweredBy: String,
    showPoweredBy: Boolean,
    modifier: Modifier = Modifier,
    onClick: (Stream) -> Unit = {},
) {
    // stringResource is composable, so the description is resolved here, because the semantics
    // lambda below cannot call it.
    val contentDescription = tileContentDescription(stream)
    // clearAndSetSemantics replaces the semantics of every descendant with this one description
    // and the button role. Clicks are turned off only for StreamState.NotAvailable, and the
    // callback receives the same stream that was rendered.
    Card(
        modifier =
            modifier
                .height(dimensionResource(R.dimen.stream_title_height))
                .testTag("stream-tile")
                .clearAndSetSemantics {
                    // The explicit this is needed because the local val contentDescription shadows
                    // the semantics property of the same name.
                    this.contentDescription = contentDescription
                    role = Role.Button
                }
                .clickable(
                    enabled = stream.state != StreamState.NotAvailable,
                    onClick = { onClick(stream) },
                ),
        shape = RoundedCornerShape(dimensionResource(R.dimen.stream_title_corner_radius)),
    ) {
        // The Box draws the background image first and then places the foreground on top of it
        // from the top-left corner.
        Box(
            modifier = Modifier.fillMaxWidth().semantics { this.contentDescription = tagTileContent(stream) },
            contentAlignment = Alignment.TopStart,
        ) {
            // A null background becomes an empty model, and Crop with Center alignment fills the
            // tile while keeping the middle of the image.
            GlideImage(
                imageModel = { stream.background ?: "" },
                modifier = Modifier.fillMaxSize().semantics { this.contentDescription = tagBg(stream) },
                imageOptions =
                    ImageOptions(
                        alignment = Alignment.Center,
                        contentScale = ContentScale.Crop,
                    ),
                previewPlaceholder = painterResource(R.drawable.audio_nbc_news_now_compat_bg),
            )
            // Without a program, the indicator gets the full width; otherwise it shares a row with
            // the program.
            if (stream.program == null) {
                StreamStateIndicator(
                    logo = stream.logo,
                    poweredBy = poweredBy,
                    state = stream.state,
                    showPoweredBy = showPoweredBy,
                    modifier =
                        Modifier.semantics {
                            this.contentDescription = tagStateContainer(stream.state) + ":container"
                        },
                )
            } else {
                // Weights 3 and 2 split the row width, so on a 500dp row the indicator gets 300dp
                // and the program gets 200dp, with the program's horizontal padding taken from
                // inside its own share.
                Row(
                    modifier = Modifier.fillMaxWidth().semantics { this.contentDescription = tagRow(stream) },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    StreamStateIndicator(
                        logo = stream.logo,
                        poweredBy = poweredBy,
                        state = stream.state,
                        showPoweredBy = showPoweredBy,
                        modifier =
                            Modifier.weight(weight = 3f)
                                .semantics {
                                    this.contentDescription = tagStateContainer(stream.state) + ":container"
                                },
                    )
                    // The program is centered vertically in the row, while the indicator next to
                    // it stays aligned to the top.
                    CurrentProgram(
                        stream,
                        Modifier.weight(weight = 2f)
                            .padding(
                                horizontal = dimensionResource(R.dimen.spacing_big),
                                vertical = 0.dp,
                            )
                            .align(Alignment.CenterVertically)
                            .semantics { this.contentDescription = tagProgram(stream) },
                    )
                }
            }
        }
    }
}

/**
 * Generate content description based on stream state.
 * This describes what TalkBack will announce when the user focuses on the tile.
 */
@Composable
private fun tileContentDescription(stream: Stream): String {
    // A null station is passed to each string as an empty string.
    return when (val streamState = stream.state) {
        is StreamState.Live -> {
            val program = stream.program
            val programTitle = program?.title

            // The title check comes first, so any title picks a with-title string whether or not
            // the stream is playing. A null program and a null title both lead to the
            // without-title strings, which are then chosen by isPlaying.
            when {
                // With program title
                programTitle != null -> {
                    if (streamState.isPlaying) {
                        stringResource(
                            R.string.available_playing_stream_with_title_content_description,
                            stream.station ?: "",
                            programTitle,
                        )
                    } else {
                        stringResource(
                            R.string.available_not_playing_stream_with_title_content_description,
                            stream.station ?: "",
                            programTitle,
                        )
                    }
                }
                // Playing without program
                streamState.isPlaying -> {
                    stringResource(
                        R.string.available_playing_stream_without_title_content_description,
                        stream.station ?: "",
                    )
                }
                // Not playing without program
                else -> {
                    stringResource(
                        R.string.available_not_playing_stream_without_title_content_description,
                        stream.station ?: "",
                    )
                }
            }
        }
        // An unavailable stream gets one string naming only the station, even if it has a program.
        StreamState.NotAvailable -> {
            stringResource(
                R.string.unavailable_stream_content_description,
                stream.station ?: "",
            )
        }
    }
}

/**
 * Caller modifiers come first in the chain, so a Row weight passed in is applied before this
 * padding and height fill. The badge sits at the top, and the logo box takes all remaining height.
 */
@Composable
private fun StreamStateIndicator(
    logo: String?,
    poweredBy: String,
    state: StreamState,
    showPoweredBy: Boolean,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier =
            modifier.then(
                Modifier.padding(dimensionResource(R.dimen.spacing_big)).fillMaxHeight(),
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        StreamTileStatus(state, Modifier.fillMaxWidth())
        // weight(1f) gives the box whatever height the badge leaves, and it centers the logos both
        // ways inside that space.
        Box(
            modifier =
                Modifier.weight(weight = 1f)
                    .semantics { contentDescription = tagStateContainer(state) + ":logosContainer" },
            contentAlignment = Alignment.Center,
        ) {
            StreamLogo(
                logo = logo,
                poweredBy = poweredBy,
                showPoweredBy = showPoweredBy,
            )
        }
    }
}

/**
 * The brand logo always gets a fixed width from a dimension resource. The powered-by text, when
 * shown, uses the width parameter, which defaults to another dimension resource read during
 * composition, and it sits a fixed gap below the logo.
 */
@Composable
private fun StreamLogo(
    logo: String?,
    poweredBy: String,
    showPoweredBy: Boolean,
    modifier: Modifier = Modifier,
    width: Dp = dimensionResource(R.dimen.powered_by_width),
) {
    Column(
        modifier = modifier,
        verticalArrangement =
            Arrangement.spacedBy(
                dimensionResource(R.dimen.spacing_big),
            ),
        horizontalAlignment = Alignment.Start,
    ) {
        BrandLogo(
            logo,
            Modifier
                .requiredWidth(dimensionResource(R.dimen.stream_logo_size))
                .semantics { contentDescription = tagBrandLogo(logo) },
        )
        // When showPoweredBy is false, the column holds only the brand logo, and no spacing is
        // added.
        if (showPoweredBy) {
            PoweredByTuneIn(
                poweredBy,
                Modifier
                    .requiredWidth(width)
                    .padding(start = dimensionResource(R.dimen.spacing_big))
                    .semantics { contentDescription = tagProviderLogo(poweredBy) },
            )
        }
    }
}

/**
 * Picks the badge for the state and tags it with the state tag plus ":badge", keeping the caller's
 * modifier, which is full width when called from StreamStateIndicator.
 */
@Composable
private fun StreamTileStatus(
    state: StreamState,
    modifier: Modifier = Modifier,
) {
    when (state) {
        is StreamState.Live -> {
            LiveStreamBadge(
                state.isPlaying,
                modifier.semantics { contentDescription = tagStateContainer(state) + ":badge" },
            )
        }
        // The not-available badge takes no playing flag, because only StreamState.Live carries
        // isPlaying.
        StreamState.NotAvailable -> {
            LiveStreamNotAvailableBadge(
                modifier.semantics {
                    contentDescription = tagStateContainer(StreamState.NotAvailable) + ":badge"
                },
            )
        }
    }
}
