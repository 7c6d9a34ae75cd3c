/*
 * Renders promo modules as a horizontally scrolling row of content tiles and routes a tapped tile
 * to the matching screen. PromoModuleItem cleans the module's item list, then builds one PromoItem
 * per entry, and each click goes through promoItemClick. PromoItem turns the module subtype into a
 * set of dimension resource ids and hands them to small private composables for the image, label,
 * headline, media eyebrow, summary and publisher line. PromoLargeItem is a separate square layout
 * that overlays its text on a full-bleed image. promoItemClick posts one routing event on the app
 * event bus, choosing between a vertical playlist, a horizontal playlist or a single content item.
 */
package com.cylara.composables.modules

import androidx.annotation.DimenRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.composables.BrandingHeader
import com.cylara.composables.ComposableUtils
import com.cylara.composables.ContentItemImage
import com.cylara.composables.Eyebrow
import com.cylara.composables.HeaderType
import com.cylara.composables.ImageWithEyebrow
import com.cylara.composables.MediaEyebrow
import com.cylara.composables.StyledLabel
import com.cylara.composables.TextStyles
import com.cylara.composables.buildPublisherSpan
import com.cylara.composables.getAccessibilityType
import com.cylara.image.CloudinaryDataModel.CloudinaryCrop
import com.cylara.injection.AppModule
import com.cylara.model.modules.PromoModule
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Story
import com.cylara.model.structures.Video
import com.cylara.utils.DateUtils

/**
 * Lays out a square featured tile: width and height both resolve from the same resource, which
 * matches the 1x1 crop passed to the image. Children are stacked bottom-up from the image's bottom
 * edge: eyebrow, then headline, then label, then a fixed-height spacer. Children declared later
 * draw on top, so the image comes first and the gradient box sits between it and the text. The
 * gradient runs from the spacer's top to the parent bottom, so it starts gradientSpaceHeight above
 * the label and covers label, headline and eyebrow.
 */
@Composable
fun PromoLargeItem(item: ContentItem, modifier: Modifier = Modifier) {
    val widthRes = R.dimen.tile_featured_width
    val heightRes = R.dimen.tile_featured_width
    val width = dimensionResource(id = widthRes)
    val height = dimensionResource(id = heightRes)
    val gradientSpaceHeight = dimensionResource(R.dimen.gradient_space_height)
    val newModifier = modifier
        .height(height)
        .width(width)
        .padding(end = dimensionResource(R.dimen.tile_featured_padding_side))
        .focusable()

    ConstraintLayout(modifier = newModifier) {

        // The references are created together so constraints can point at siblings declared
        // further down, such as the label linking to headlineRef.
        val (labelRef, headlineRef, eyebrowRef, spacerRef, imageRef, headlineBackgroundRef) = createRefs()

        val imageModifier = Modifier.constrainAs(imageRef) {
            top.linkTo(parent.top)
            start.linkTo(parent.start)
        }

        ContentItemImage(item, width, height, CloudinaryCrop.APPS_1X1, imageModifier, isSquare = true)

        // Spacer above gradient
        val spacerModifier = Modifier.fillMaxWidth().constrainAs(spacerRef) {
            bottom.linkTo(labelRef.top)
            this.height = Dimension.value(gradientSpaceHeight)
        }
        Spacer(modifier = spacerModifier)

        // Gradient above headline
        val gradientModifier = Modifier.fillMaxWidth().constrainAs(headlineBackgroundRef) {
            top.linkTo(spacerRef.top)
            bottom.linkTo(parent.bottom)
            this.height = Dimension.fillToConstraints
        }.background(
            brush = Brush.verticalGradient(listOf(colorResource(R.color.tile_gradient_start),colorResource(R.color.tile_gradient_end))))
        Box(modifier = gradientModifier)

        // Eyebrow

        val eyebrowModifier = Modifier.constrainAs(eyebrowRef) {
            bottom.linkTo(imageRef.bottom)
            start.linkTo(imageRef.start)
        }
        Eyebrow(item,eyebrowModifier)

        // Label
        PromoLabel(
            item = item,
            enforceAccessibilityForSpecialTypes = true,
            modifier = Modifier.constrainAs(labelRef) {
                bottom.linkTo(headlineRef.top)
                start.linkTo(headlineRef.start)
            },
            style = TextStyles.promoLabel().copy(color = colorResource(id = R.color.secondary_text))
        )

        // Headline
        item.headline?.let { headline ->
                val accessibilityLabel = item.getAccessibilityType() + headline
                val headlineModifier = Modifier
                    .semantics {
                        this.contentDescription = accessibilityLabel
                    }
                    .constrainAs(headlineRef) {
                        start.linkTo(imageRef.start)
                        end.linkTo(imageRef.end)
                        this.width = Dimension.fillToConstraints
                        // Videos show an eyebrow under the headline, so the headline is lifted
                        // above eyebrowRef; other items rest their headline on the image's bottom
                        // edge.
                        if (item is Video) {
                            bottom.linkTo(eyebrowRef.top)
                        } else {
                            bottom.linkTo(imageRef.bottom)
                        }
                    }
            Text(
                text = headline,
                modifier = headlineModifier,
                style = TextStyles.promoHeadline().copy(
                    color = colorResource(R.color.secondary_text),
                    fontSize = ComposableUtils.dpToSp(R.dimen.promo_large_title_text_size),
                    lineHeight = ComposableUtils.dpToSp(R.dimen.promo_large_title_text_size)
                )
            )
        }
    }
}

/**
 * Shows a module header followed by a LazyRow of PromoItem tiles, all sized by the module's
 * subtype.
 */
@Composable
fun PromoModuleItem(module: PromoModule) {

    // A null item list becomes empty and null entries are dropped, so the row count and the spoken
    // item count both reflect only real items.
    val items = (module.items ?: emptyList<ContentItem>()).filterNotNull()

    // The click lambda is rebuilt only when items or module change; a null header is passed as an
    // empty playlist title.
    val onItemClick = remember(items, module) {
        { item: ContentItem ->
            promoItemClick(item, items, module.header ?: "")
        }
    }

    // Screen readers hear one summary built from the header, or the literal "Header" when it is
    // null, plus the item count.
    val accessibilityLabel = stringResource(
        id = R.string.accessibility_label_horizontal_list_module,
        module.header ?: "Header",
        items.size
    )

    Column(
        modifier = Modifier
            .semantics(mergeDescendants = true) {
                contentDescription = accessibilityLabel
                this.heading()
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header's own semantics are cleared because the Column's merged description already
        // contains the header text, which would otherwise be read twice.
        BrandingHeader(header = module.header, modifier = Modifier.clearAndSetSemantics { }.padding(start = dimensionResource(R.dimen.gutter), end = dimensionResource(R.dimen.gutter)),data = module.brandingData, type = HeaderType.PRIMARY)

        // Clickable lambdas read through this state, so they always invoke the most recent
        // onItemClick even if their tile was not recomposed.
        val state = rememberUpdatedState(onItemClick)

        // Index of the row item that last received focus
        var rowIndex by remember { mutableIntStateOf(0) }

        LazyRow(
            modifier = Modifier.then(
                Modifier
            ),
            contentPadding = PaddingValues(
                start = dimensionResource(id = R.dimen.gutter),
                end = dimensionResource(id = R.dimen.gutter),
                top = dimensionResource(id = R.dimen.promo_row_padding_top),
                bottom = dimensionResource(id = R.dimen.spacing_medium)
            )
        ) {
            // Keys append the index so duplicate ids stay unique: id "abc" at index 2 becomes
            // "abc-2", and a null id at index 2 becomes "item-2".
            itemsIndexed(items, key = { index, item -> item.id?.let { "${it}-$index" } ?: "item-$index" }) { index, item ->
                PromoItem(
                    item = item,
                    subType = module.subType,
                    modifier = Modifier
                        .onFocusChanged { focusState ->
                            if (focusState.isFocused && rowIndex != index) {
                                rowIndex = index
                            }
                        }
                        .clickable {
                            state.value(item)
                        }
                )
            }
        }
    }
}

/**
 * Builds one row tile whose dimensions depend on the subtype. MEDIUM and MEDIUM_NO_IMAGE use the
 * larger resource set and every other subtype uses the smaller one. The image tease appears only
 * for MEDIUM and SMALL. The media eyebrow appears only for the no-image subtypes, and never for a
 * Story.
 */
@Composable
fun PromoItem(item: ContentItem, subType: PromoModule.SubType, modifier: Modifier = Modifier) {

    val isLargeItem = subType == PromoModule.SubType.MEDIUM || subType == PromoModule.SubType.MEDIUM_NO_IMAGE


    val containerWidth = if (isLargeItem)
        R.dimen.promo_medium_module_item_container_width
    else
        R.dimen.promo_small_module_item_container_width

    val iconImageHeight = if (isLargeItem)
        R.dimen.promo_medium_module_item_icon_image_height
    else
        R.dimen.promo_small_module_item_icon_image_height

    // The no-image subtypes drop the label's top margin because no image sits above it; MEDIUM and
    // every other small subtype get their size-specific margin.
    val labelMarginTop = if (isLargeItem) {
        if (subType == PromoModule.SubType.MEDIUM_NO_IMAGE)
            R.dimen.promo_medium_label_no_margin_top
        else
            R.dimen.promo_medium_label_margin_top
    } else {
        when (subType) {
            PromoModule.SubType.SMALL_NO_IMAGE -> R.dimen.promo_medium_label_no_margin_top
            else -> R.dimen.promo_small_label_margin_top
        }
    }

    val titleTextSize = if (isLargeItem)
        R.dimen.promo_medium_title_text_size
    else
        R.dimen.promo_small_title_text_size

    // One margin resource is shared as the top padding of the headline, media eyebrow, summary and
    // publisher line.
    val margin_top = if(isLargeItem)
        R.dimen.promo_medium_margin_top
    else
        R.dimen.promo_small_margin_top

    val label_summary_text = if (isLargeItem)
        R.dimen.promo_medium_label_summary_text_size else
        R.dimen.promo_small_label_summary_text_size

    val published_text = if (isLargeItem)
        R.dimen.published_label_text_size else
        R.dimen.promo_small_published_text_size

    // Container for display-only item
    val width = dimensionResource(containerWidth)
    val newModifier = modifier
        .width(width)
        .padding(end = dimensionResource(R.dimen.tile_featured_padding_side))
        .wrapContentHeight(Alignment.Top)
        .focusable()

    Column(
        modifier = newModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (subType == PromoModule.SubType.MEDIUM || subType == PromoModule.SubType.SMALL) {
            PromoTease(iconImageHeight, item)
        }
        // Label
        PromoLabel(
            item = item,
            enforceAccessibilityForSpecialTypes = false,
            modifier = Modifier.padding(top = dimensionResource(labelMarginTop))
        )

        // Headline
        PromoHeadline(item = item, textSizeRes = titleTextSize, marginTop = margin_top)

        // Show Media Eyebrow only if no image is present
        if ((subType == PromoModule.SubType.MEDIUM_NO_IMAGE || subType == PromoModule.SubType.SMALL_NO_IMAGE) && item !is Story) {
            PromoMediaEyebrow(item, margin_top)
        }

        // Description
        PromoDek(item = item, marginTop = margin_top, textDimen = label_summary_text)

        // Publisher
        PromoPublisher(item = item, publishedSizeRes = published_text, marginTop = margin_top)

    }
}

/**
 * Draws the item image at twice its height in width so the box matches the 2x1 crop; for example,
 * a 90dp height gives a 180dp by 90dp image.
 */
@Composable
private fun PromoTease(
    @DimenRes imageHeightRes: Int,
    item: ContentItem
) {
    val imageHeight = dimensionResource(imageHeightRes)
    ImageWithEyebrow(
        item = item,
        width = imageHeight * 2,
        height = imageHeight,
        crop = CloudinaryCrop.APPS_2X1,
    )
}


/**
 * Renders nothing when the built publisher span has empty text. The visible text is the span, but
 * screen readers hear a separate description made of the author and the relative date. An author
 * "X" with a shown timestamp yields "X," followed by the date string. An empty or null author
 * contributes nothing. A showTimestamp that is false or null drops the date, so both missing makes
 * the description empty.
 */
@Composable
private fun PromoPublisher(
    item: ContentItem,
    publishedSizeRes: Int,
    marginTop: Int
) {
    val publisherString = buildPublisherSpan(item)
    val hasPublisher = publisherString.text.isNotEmpty()

    if (hasPublisher) {
        val authorName = item.author?.takeIf { it.isNotEmpty() }?.let { "${item.author}," } ?: ""
        val publishStatus = if (item.showTimestamp == true) {
            DateUtils.getRelativeDateString(
                item.published,
                item.isUpdated,
                false,
                stringResource(R.string.updated)
            )
        } else {
            ""
        }

        Text(
            text = publisherString.text,
            modifier = Modifier
                .padding(top = dimensionResource(marginTop))
                .fillMaxWidth()
                .semantics {
                    contentDescription = "$authorName$publishStatus"
                },
            style = TextStyles.promoPublished().copy(
                fontSize = ComposableUtils.dpToSp(publishedSizeRes),
            )
        )
    }
}

/**
 * Renders nothing when the summary is null. Line height is kept 6sp above the font size, so a 14sp
 * summary gets 20sp lines.
 */
@Composable private fun PromoDek(item: ContentItem, marginTop: Int, @DimenRes textDimen: Int) {
    item.summary?.let { description ->
        val size = ComposableUtils.dpToSp(textDimen)
        Text(
            text = description,
            modifier = Modifier
                .padding(top = dimensionResource(marginTop))
                .fillMaxWidth(),
            style = TextStyles.promoSummary().copy(
                fontSize = size,
                lineHeight = (size.value + 6).sp
            )
        )
    }
}

@Composable
private fun PromoMediaEyebrow(
    item: ContentItem,
    marginTop: Int
) {
    MediaEyebrow(
        item = item,
        modifier = Modifier
            .padding(top = dimensionResource(marginTop)),
        hasImage = false,
        isCompact = true
    )
}

/**
 * Renders nothing when the headline is null. Letter spacing is zeroed and line height equals the
 * font size, which packs multi-line headlines tightly. The spoken label puts the content type in
 * front of the headline text.
 */
@Composable
private fun PromoHeadline(
    item: ContentItem,
    @DimenRes textSizeRes: Int,
    marginTop: Int
) {
    item.headline?.let { headline ->
        val accessibilityLabel = item.getAccessibilityType() + item.headline
        val style = TextStyles.promoHeadline()
            .copy(fontSize = ComposableUtils.dpToSp(textSizeRes),
                letterSpacing = 0.0.sp,
                lineHeight = ComposableUtils.dpToSp(textSizeRes))
        Text(
            text = headline,
            modifier = Modifier
                .padding(top = dimensionResource(marginTop))
                .semantics { contentDescription = accessibilityLabel },
            style = style
        )
    }
}

@Composable
private fun PromoLabel(
    item: ContentItem,
    enforceAccessibilityForSpecialTypes: Boolean,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyles.promoLabel()
) {
    StyledLabel(item, enforceAccessibilityForSpecialTypes, modifier, style)
}


/**
 * Routes a tapped row item. A non-Video item opens directly. For a Video, only the Video entries
 * of the row are kept, then narrowed to those sharing the tapped item's orientation. A null
 * isVertical counts as horizontal. The start position is the tapped video's index in that narrowed
 * list. Given [vertical A, story, horizontal B, vertical C], tapping C posts a vertical playlist
 * [A, C] with index 1.
 */
fun promoItemClick(item: ContentItem, items: List<ContentItem>, header: String) {
    if (item is Video) {
        val videos = items.mapNotNull { contentItem ->
            if (contentItem is Video) {
                contentItem
            } else {
                null
            }
        }

        // Vertical playlists carry no title; only the horizontal playlist event receives the
        // module header.
        if (item.isVertical == true) {
            val verticalVideos = videos.filter { it.isVertical == true }
            AppModule.eventBus.post(MainActivity.RouteVerticalVideoPlaylistEvent(
                playlists = verticalVideos,
                position = verticalVideos.indexOf(item)
            ))
        } else {
            // Using != true keeps videos whose isVertical is null in the horizontal playlist,
            // mirroring the == true test above.
            val horizontalVideos = videos.filter { it.isVertical != true }
            AppModule.eventBus.post(
                MainActivity.RoutePlaylistEvent(
                    header = header,
                    playlists = horizontalVideos,
                    position = horizontalVideos.indexOf(item)
                ))
        }
    } else {
        AppModule.eventBus.post(MainActivity.RouteContentItemEvent(item))
    }
}
