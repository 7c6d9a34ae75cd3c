/*
 * Shows a podcast module as an optional heading above a grid of square artwork tiles.
 * PodcastModuleItem cleans the podcast list, PodcastGrid sets the row width from the measured
 * space and splits the list into rows, and PodcastItem draws one tile. Each tile asks for an image
 * sized to its own width, and tapping a tile posts a route event to the app event bus.
 */
package com.cylara.composables.modules

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.unit.dp

import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.composables.NewsImage
import com.cylara.composables.TextStyles
import com.cylara.composables.audiostreams.ui.components.size
import com.cylara.composables.audiostreams.ui.models.GridContentParameters
import com.cylara.composables.audiostreams.ui.models.Podcast
import com.cylara.composables.subscriptions.components.Header
import com.cylara.image.AIMSDataModel
import com.cylara.image.CloudinaryDataModel
import com.cylara.image.ImageDataModel
import com.cylara.injection.AppModule
import com.cylara.model.modules.PodcastModule
import com.skydoves.landscapist.ImageOptions

import kotlin.math.min
import kotlin.math.roundToInt

@Composable
fun PodcastModuleItem(module: PodcastModule, showHeader: Boolean, modifier: Modifier = Modifier) {
    // A null list becomes empty and null entries are dropped, so the grid code below only ever
    // gets real podcasts.
    val podcasts = (module.podcasts ?: emptyList()).filterNotNull()
    Column(modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        if (showHeader) {
            Header("Podcasts", null, modifier = Modifier.padding(start = dimensionResource(id = R.dimen.gutter), top = 0.dp, end = dimensionResource(id = R.dimen.gutter), bottom = 16.dp)
                .clearAndSetSemantics {
                    heading()
                }, titleStyle = TextStyles.podcastHeader())
        }
        // With no podcasts only the header, if any, is drawn.
        if (podcasts.isNotEmpty()) {
            PodcastGrid(podcasts)
        }
    }
}

@Composable
fun PodcastGrid(podcasts: List<Podcast>) {
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Grid parameters come from the width this box actually gets, so the column count follows
        // the screen or pane size.
        val grid = GridContentParameters.gridParameters(size(maxWidth))
        // Tiles per row are twice the grid's cell count, capped at 4: a cell count of 1 gives 2
        // tiles, and 2 or more gives 4.
        val itemPerRow = min(grid.cellCount * 2, 4)
        Column(modifier = Modifier.fillMaxWidth().padding(start = dimensionResource(id = R.dimen.gutter), end = dimensionResource(id = R.dimen.gutter)), verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            // Five podcasts with 4 per row give one row of 4 and one row of 1.
            podcasts.chunked(itemPerRow).forEach { row ->
                Row(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    // Every tile has weight 1, so the tiles split the row width equally after the
                    // 12dp gaps.
                    row.forEach { podcast ->
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                            PodcastItem(podcast)
                        }
                    }
                    // Empty weighted spacers fill the missing slots, so a row of 1 out of 4 gets 3
                    // spacers and its tile keeps the same width as tiles in full rows.
                    for (i in 0 until itemPerRow - row.size) {
                        // handle case for partial rows
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

@Composable
fun PodcastItem(podcast: Podcast) {
    // The whole tile, artwork and title, is one tap target that posts RouteToPodcastDetail with
    // this podcast to AppModule.eventBus.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                enabled = true,
                onClick = {
                    AppModule.eventBus.post(MainActivity.RouteToPodcastDetail(podcast))
                }
            ), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {

        BoxWithConstraints(Modifier.fillMaxWidth().aspectRatio(1f), contentAlignment = Alignment.TopStart) {
            // The box is square, so its width in dp, rounded (171.6 becomes 172), serves as both
            // sides of the requested image.
            val easySize = maxWidth.value.roundToInt()
            // The tease is asked for in BOX mode with a 1x1 crop to match the square tile.
            val imageModel = ImageDataModel(podcast.tease).buildUrl(easySize, easySize, AIMSDataModel.AIMSMode.BOX, CloudinaryDataModel.CloudinaryCrop.APPS_1X1)
            // The light gray background shows while loading, and the fallback drawable is used
            // when no image arrives. A null title gives an empty content description.
            NewsImage(imageModel, Modifier.fillMaxWidth().aspectRatio(1f).background(Color.LightGray), fallbackRes = R.drawable.fallback1_1, options = ImageOptions(
                contentDescription = podcast.title ?: "",
                contentScale = ContentScale.FillBounds
            )
            )
        }
        // A missing title shows as empty text under the artwork.
        Text(podcast.title ?: "", modifier = Modifier, style = TextStyles.podcastTitle())
    }
}
