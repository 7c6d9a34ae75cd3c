/*
 * Renders a titled, horizontally scrolling row of video tiles and sends a tap on a tile to a
 * playlist screen through the app event bus. HorizontalVideoModuleItem drops null videos and
 * renders nothing when none remain. Otherwise it stacks a branding header above Playlist. Playlist
 * lays out one HorizontalVideoPlaylistItem per video, and each item draws a HorizontalVideoImage
 * with an optional subscriber badge and duration label, then the headline. Playlist filters the
 * module's videos the same way as its caller, so the indexes used for keys, badges and the routed
 * event all refer to the same non-null list.
 */
package com.cylara.composables.modules

import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.composables.BrandingHeader
import com.cylara.composables.ContentItemImage
import com.cylara.composables.HeaderType
import com.cylara.composables.HorizontalVideoTestTags
import com.cylara.composables.SubscriberBadge
import com.cylara.composables.TextStyles
import com.cylara.composables.VideoDurationLabel
import com.cylara.composables.listOfVideosContentDescription
import com.cylara.image.CloudinaryDataModel.CloudinaryCrop
import com.cylara.injection.AppModule
import com.cylara.model.modules.HorizontalVideoModule
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Video

@Composable
fun HorizontalVideoModuleItem(module: HorizontalVideoModule, showSubscriberBadge: Boolean = true) {
    // Null entries are removed before anything is counted or indexed; when no videos are left, the
    // composable emits nothing, not even the header.
    val videos = module.videos.orEmpty().filterNotNull()
    if (videos.isEmpty()) return

    // The summary for the whole module uses the filtered count and the first remaining video's
    // headline, which is why it comes after the empty check.
    val description = listOfVideosContentDescription(
        videos.size,
        module.header,
        videos[0].headline
    )
    // mergeDescendants folds child semantics into this node, so screen readers treat the module as
    // one heading announced with the summary.
    Column(
        modifier = Modifier
            .testTag("horizontal-video-module")
            .semantics(mergeDescendants = true) {
                contentDescription = description
                heading()
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Clearing the header's semantics keeps its text from being announced a second time
        // alongside the merged summary.
        BrandingHeader(
            header = module.header,
            data = module.brandingData,
            type = HeaderType.PRIMARY,
            modifier = Modifier
                .clearAndSetSemantics {}
                .padding(start = dimensionResource(R.dimen.gutter), end = dimensionResource(R.dimen.gutter)),
        )
        Playlist(module, showSubscriberBadge)
    }
}

@Composable
fun HorizontalVideoImage(
    item: ContentItem,
    showSubscriberBadge: Boolean,
    width: Dp,
    height: Dp,
    modifier: Modifier = Modifier,
    resize: CloudinaryCrop? = CloudinaryCrop.APPS_16X9,
) {
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier.testTag("horizontal-video-image")
    ) {
        // A null resize falls back to FIT, and isSquare is true only when width and height match
        // exactly.
        ContentItemImage(
            item = item,
            width = width,
            height = height,
            cloudinaryCrop = resize ?: CloudinaryCrop.FIT,
            isSquare = width == height
        )
        // isGated is nullable, so null counts as not gated and shows no badge.
        if (item.isGated == true) {
            SubscriberBadge(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(all = dimensionResource(R.dimen.video_subscribers_badge_padding)),
                showLabel = showSubscriberBadge
            )
        }

        // Only Video items carry a duration, so other ContentItem types get no label.
        if (item is Video) {
            VideoDurationLabel(
                iconModifier = Modifier.align(Alignment.BottomStart),
                duration = item.duration
            )
        }
    }
}

@Composable
private fun Playlist(module: HorizontalVideoModule, showSubscriberBadge: Boolean = true) {
    val videos = module.videos.orEmpty().filterNotNull()
    // Position of the first gated video, or -1 when none is gated, in which case no tile matches
    // below.
    val gatedVideoIndex = videos.indexOfFirst { it.isGated == true }
    // The event carries the header (an empty string when null), the full filtered list and the
    // tapped video's position, found by equality through indexOf, so if entries are equal the
    // first match's index is sent.
    val onItemClicked = { item: ContentItem ->
        AppModule.eventBus.post(MainActivity.RoutePlaylistEvent(module.header ?: "", videos, videos.indexOf(item)))
    }
    // Wrapping the lambda in updated state lets each tile's clickable call the newest handler
    // without rebuilding its modifier when the module changes.
    val clickAction = rememberUpdatedState(newValue = onItemClicked)
    val gutter = dimensionResource(R.dimen.gutter)
    val spacedBy = dimensionResource(R.dimen.tile_horizontal_video_item_spacing)
    // Tiles are sized from this width; for example, 320dp wide gives a height of 320 / 1.7777778 =
    // 180dp.
    val width = dimensionResource(R.dimen.tile_horizontal_video_width)
    // 16:9 aspect ratio
    val height = width / 1.7777778f

    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier.testTag("horizontal-video-playlist"),
    ) {
        LazyRow(
            modifier = Modifier
                .padding(top = 10.dp),
            contentPadding = PaddingValues(horizontal = gutter),
            horizontalArrangement = Arrangement.spacedBy(spacedBy)
        ) {
            // The index is appended so two videos sharing an id still get distinct keys, and
            // videos without an id fall back to "item-<index>".
            items(
                count = videos.size,
                key = { index ->
                    videos[index].id?.let { "$it-$index" } ?: "item-$index"
                }) { index ->
                val itemData = videos[index]
                // Only the first gated tile gets true here. The value flows into
                // HorizontalVideoImage as showSubscriberBadge and then into SubscriberBadge as
                // showLabel, so later gated tiles still show a badge but without its label, and no
                // tile shows a label when showSubscriberBadge is false.
                val isGated = showSubscriberBadge && index == gatedVideoIndex
                HorizontalVideoPlaylistItem(
                    itemData,
                    isGated,
                    width,
                    height,
                    modifier = Modifier
                        .testTag(HorizontalVideoTestTags.horizontalVideoPlaylistItem(index))
                        .clickable {
                            clickAction.value.invoke(
                                itemData
                            )
                        }
                )
            }
        }
    }
}

@Composable
fun HorizontalVideoPlaylistItem(
    video: Video,
    showSubscriberBadge: Boolean,
    width: Dp,
    height: Dp,
    modifier: Modifier = Modifier,
) {
    val headline = video.headline
    // The headline becomes the tile's content description only when it has visible text; otherwise
    // the added modifier changes nothing.
    Column(
        modifier = modifier
            .width(width)
            .focusable()
            .then(
                if (!headline.isNullOrBlank())
                    Modifier.semantics {
                        contentDescription = headline
                    }
                else
                    Modifier
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HorizontalVideoImage(
            item = video,
            showSubscriberBadge = showSubscriberBadge,
            width = width,
            height = height
        )
        // A null or blank headline renders no text, leaving only the image in the tile.
        if (!headline.isNullOrBlank()) {
            Text(
                text = headline,
                modifier = Modifier.padding(top = 4.dp),
                style = TextStyles.horizontalVideoHeadline(),
            )
        }
    }
}
