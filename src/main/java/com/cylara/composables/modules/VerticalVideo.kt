/*
 * Renders a vertical-video module: a branding header, an eyebrow and headline block, a
 * horizontally scrolling row of 9:16 video tiles, and related content for the first video.
 * VerticalVideoModuleItem drops null videos, returns early when none remain, and composes the
 * header, Playlist and RelatedContent in a column whose merged semantics carry a description from
 * getContentDescription. Playlist sizes the tiles from the available width and sends clicks
 * through AppModule.eventBus. A tile click posts a playlist-routing event with the list and the
 * tile's index, and a click on the text block posts a URL load. Each tile is an image with a
 * gradient duration label overlaid at its bottom, plus an optional headline.
 */
package com.cylara.composables.modules

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.adapters.component.getFormattedDuration
import com.cylara.composables.BrandingHeader
import com.cylara.composables.ContentItemImage
import com.cylara.composables.HeaderType
import com.cylara.composables.HeroRelatedContent
import com.cylara.composables.TextStyles
import com.cylara.image.CloudinaryDataModel
import com.cylara.injection.AppModule
import com.cylara.model.modules.VerticalVideoModule
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Video
import com.cylara.utils.DateUtils

@Composable
fun VerticalVideoModuleItem(module: VerticalVideoModule) {
    val videos = module.videos.orEmpty().filterNotNull()
    // Nothing is shown for a module without videos
    if (videos.isEmpty()) {
        return
    }

    // Built here so the merged node below has one spoken summary. With an empty list it would be
    // "", but the early return means that case never reaches this point.
    val description = getContentDescription(module = module)

    Column(

        modifier = Modifier.semantics(mergeDescendants = true) {
            contentDescription = description
            heading()
        },
        horizontalAlignment = Alignment.Start) {

        BrandingHeader(
            module.header,
            module.brandingData,
            HeaderType.PRIMARY,
            modifier = Modifier.clearAndSetSemantics { }.padding(horizontal = dimensionResource(R.dimen.gutter))
        )

        Playlist(module)

        // Indexing is safe because the early return guarantees at least one non-null video.
        RelatedContent(video = videos[0])
    }
}

/**
 * Width divided by height, 0.5625. Heights are derived as width / ratio, so a 160dp tile is about
 * 284.4dp tall.
 */
private const val ASPECT_RATIO_VERTICAL_VIDEO = 9f / 16f

@Composable
fun VerticalVideoDurationLabel(
    video: Video,
    modifier: Modifier = Modifier
) {
    // The formatted string is shown as text and also passed to DateUtils for the spoken form.
    val formattedDuration = getFormattedDuration(video.duration)
    val accessibilityLabelText = stringResource(id = R.string.accessibility_label_video)
    // The transparent-to-black gradient sits behind the white icon and text. clearAndSetSemantics
    // replaces the icon and text semantics with a single label plus the spoken duration.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    listOf(Color.Transparent, Color.Black)
                )
            ).clearAndSetSemantics {
                contentDescription =
                    "$accessibilityLabelText ${
                        DateUtils.getDurationDescription(
                            formattedDuration
                        )
                    }"
            }
    ) {
        Row(
            modifier = Modifier
                .padding(top = 5.dp)
                .align(Alignment.BottomStart),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.video_thumb_play),
                modifier = Modifier.size(32.dp),
                contentDescription = null,
                contentScale = ContentScale.FillWidth,
                colorFilter = ColorFilter.tint(Color.White)
            )

            Text(text = formattedDuration, style = TextStyles.eyebrowtText().copy(color = Color.White))
        }
    }
}

@Composable
fun VerticalVideoImage(item: ContentItem, width: Dp, height: Dp, modifier: Modifier = Modifier, crop: CloudinaryDataModel.CloudinaryCrop = CloudinaryDataModel.CloudinaryCrop.APPS_9X16) {
    Box(modifier = modifier, contentAlignment = Alignment.BottomStart) {
        // isSquare is true only when both sizes are equal. For the 9:16 tiles here it is always
        // false.
        ContentItemImage(
            item = item,
            height = height,
            width = width,
            cloudinaryCrop = crop,
            isSquare = width == height
        )
        // Only Video items carry a duration, so other ContentItems get the bare image.
        if(item is Video) VerticalVideoDurationLabel(item)
    }
}

@Composable
fun Playlist (module : VerticalVideoModule){
    val videos = module.videos.orEmpty().filterNotNull()
    // rememberUpdatedState keeps one State whose value is the latest lambda. Tile modifiers read
    // .value at click time and post with the current list. indexOf uses equality, so equal videos
    // map to the first matching index.
    val onItemClick = rememberUpdatedState { it: ContentItem ->
        AppModule.eventBus.post(MainActivity.RouteVerticalVideoPlaylistEvent(videos, videos.indexOf(it)))
    }

    val isLargeLayout = booleanResource(id = R.bool.isLargeLayout)
    val showContentHeadline = module.showContentHeadline == true

    val paddingHorizontal = dimensionResource(id = R.dimen.gutter)

    // Clicking the eyebrow or headline posts LoadItemByUrl only when the url is non-null and
    // non-empty. Otherwise the click does nothing.
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = paddingHorizontal).clickable {
            module.url?.takeIf{it.isNotEmpty()}?.let {
                AppModule.eventBus.post(MainActivity.LoadItemByUrl(it))
            }
        }, horizontalAlignment = Alignment.Start) {
        module.eyebrow?.let {
            VerticalVideoText(
                text = it,
                style = TextStyles.verticalVideoLabel())
        }
        module.headline?.let {
            VerticalVideoText(
                text = it,
                style = TextStyles.verticalVideoModuleHeadline())
        }
    }

    BoxWithConstraints {
        val space = dimensionResource(id = R.dimen.tile_vertical_video_item_spacing)
        // Two items share the row on small layouts, otherwise tiles have a fixed width
        val twoItemsWidth =
            if(isLargeLayout || videos.size > 2)
                dimensionResource(id = R.dimen.tile_vertical_video_width)
            else
                (this@BoxWithConstraints.maxWidth - 2 * paddingHorizontal - space) / 2

        val height = twoItemsWidth / ASPECT_RATIO_VERTICAL_VIDEO

        // LazyRow keys must be unique. Appending the index keeps keys distinct even when ids
        // repeat, and a null id falls back to "item-index".
        val keyProvider = { index: Int ->
            val video = videos[index]
            if(video.id != null) "${video.id}-$index" else "item-$index"
        }
        LazyRow(
            modifier = Modifier.padding(top = 10.dp),
            contentPadding = PaddingValues(horizontal = paddingHorizontal),
            horizontalArrangement = Arrangement.spacedBy(space)
        ) {
            items(videos.size, keyProvider) {
                val content: Video = videos[it]
                // The clickable modifier is applied to the tile's outer column, so the image and
                // headline share one click target.
                VerticalVideoPlaylistItem(
                    content,
                    twoItemsWidth,
                    height,
                    showContentHeadline,
                    Modifier.clickable{ onItemClick.value(content) }
                )
            }
        }
    }
}

@Composable
fun VerticalVideoPlaylistItem(video: Video, width: Dp, height: Dp, showContentHeadline: Boolean,
                              modifier: Modifier = Modifier) {
    val headline = video.headline

    // When the headline is hidden but present, the tile takes it as its contentDescription so a
    // screen reader still announces it. This is the exact complement of the condition at the text
    // below. focusable lets each tile receive focus on its own.
    Column(modifier = modifier
        .width(width)
        .focusable()
        .then(if(!showContentHeadline && !headline.isNullOrBlank()) Modifier.semantics { contentDescription = headline } else Modifier),
        horizontalAlignment = Alignment.Start) {
        VerticalVideoTease(width, height, video)
        // Visible only when the headline is non-blank and the module enables content headlines.
        video.headline?.takeIf{it.isNotBlank() && showContentHeadline}?.let {
            VerticalVideoText(text = it, style = TextStyles.verticalVideoHeadline(), modifier = Modifier.padding(top = 4.dp))
        }
    }
}

@Composable
private fun VerticalVideoTease(width: Dp, height: Dp, video: Video, modifier: Modifier = Modifier) {

    VerticalVideoImage(item = video,
        width = width,
        height = height,
        modifier = modifier,
        crop = CloudinaryDataModel.CloudinaryCrop.APPS_9X16,
    )
}

@Composable
private fun VerticalVideoText(text: String, style: TextStyle, modifier: Modifier = Modifier) {
    Text(
        text,
        style = style,
        modifier = modifier.semantics { contentDescription = text }
    )
}

@Composable
private fun getContentDescription(module: VerticalVideoModule): String {
    val videos = module.videos.orEmpty().filterNotNull()
    // One video reads as the video label followed directly by its headline. Several videos use a
    // formatted string with the module header, or "Header" when it is null, and the video count.
    return when(videos.size){
        0 -> ""
        1 -> stringResource(R.string.accessibility_label_video) + videos[0].headline.orEmpty()
        else -> stringResource(R.string.accessibility_label_horizontal_list_module, module.header ?: "Header", videos.size)

    }
}

@Composable
fun RelatedContent (video : Video){

    // Large layouts align with the gutter and add a 20dp top gap. Smaller layouts use the hero
    // related-links margins instead.
    val modifier = if(booleanResource(id = R.bool.isLargeLayout)){
        Modifier
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(id = R.dimen.gutter))
            .padding(top = 20.dp)
            .wrapContentHeight()
    }else{
        Modifier
            .fillMaxWidth()
            .padding(top = dimensionResource(id = R.dimen.hero_no_image_related_links_margin_top))
            .padding(horizontal = dimensionResource(id = R.dimen.hero_no_image_related_links_margin_horizontal))
    }

    // Only the first video of the module is passed in, so the related content never reflects the
    // other tiles.
    HeroRelatedContent(video = video, modifier = modifier)

}
