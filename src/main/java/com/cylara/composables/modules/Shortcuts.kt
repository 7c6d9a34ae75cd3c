/*
 * Renders a shortcuts module as a heading followed by a horizontally scrolling row of tappable
 * shortcut cards. ShortcutsHolderItem drops null items and picks a tracking list name from the
 * subtype. It then hands each item to ShortcutItem, which picks a small, large or text-only layout
 * by subtype; the small and large layouts share ShortcutImage for a 2:1 picture. A tap posts a
 * route event on the app event bus and then records a click with the card's one-based position.
 * For accessibility, the whole module is merged into one heading node, and the visible header's
 * own semantics are cleared so it is not read twice.
 */
package com.cylara.composables.modules

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.skydoves.landscapist.ImageOptions
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.composables.BrandingHeader
import com.cylara.composables.ComposableUtils
import com.cylara.composables.HeaderType
import com.cylara.composables.NewsImage
import com.cylara.composables.TextStyles
import com.cylara.composables.getFallbackByCloudinaryCrop
import com.cylara.composables.getImageDataModelUrl
import com.cylara.image.CloudinaryDataModel
import com.cylara.injection.AppModule
import com.cylara.model.modules.ShortcutItem
import com.cylara.model.modules.ShortcutsModule

/**
 * Stretches the holder to full width; callers that need another width can call ShortcutsHolderItem
 * with their own modifier.
 */
@Composable
fun ShortcutsModuleItem(module: ShortcutsModule) =
    ShortcutsHolderItem(module = module, modifier = Modifier.fillMaxWidth())

@Composable
fun ShortcutsHolderItem(
    module: ShortcutsModule,
    modifier: Modifier = Modifier
) {
    // A null list or null entries are dropped, so both the announced item count and the click
    // positions count only real items; for example, [a, null, b] gives two items at positions 0
    // and 1.
    val items: List<ShortcutItem> = (module.items ?: emptyList()).filterNotNull()
    // Any subtype other than the three named ones falls back to the large name, which matches the
    // large layout that ShortcutItem picks for them.
    val listName = when (module.subType) {
        ShortcutsModule.SubType.SMALL -> "shortcut_small"
        ShortcutsModule.SubType.TEXT_ONLY -> "shortcut_textonly"
        ShortcutsModule.SubType.LARGE -> "shortcut_large"
        else -> "shortcut_large"
    }
    // The route event is posted before the click is tracked. The tracked label is the one-based
    // position, a colon and the route, so tapping the third card with id "x" logs "3:x".
    val trackClick = { route: String, position: Int ->
        AppModule.eventBus.post(MainActivity.RouteFrontEvent(route))
        AppModule.eventTracker.trackClickModalEvent(listName, "${position + 1}:$route")
    }
    val gutter = dimensionResource(id = R.dimen.gutter)

    // Prefers the branding label, then the module header, and uses the literal "Header" only when
    // both are null.
    val accessibilityLabel =
        module.brandingData?.accessibilityLabel ?: module.header ?: "Header"
    // The formatted string resource receives the label and the filtered item count, so skipped
    // null items are not announced.
    val moduleDescription = buildString {
        append(stringResource(R.string.accessibility_label_module, accessibilityLabel, items.size))
    }

    Column(
        modifier = modifier
            .padding(top = 16.dp) // top margin between modules
            .semantics(mergeDescendants = true) {
                contentDescription = moduleDescription
                heading()
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Text-only modules get the secondary header style and every other subtype gets the
        // primary style. Clearing semantics keeps the visible header from being announced a second
        // time next to the merged description.
        BrandingHeader(
            module.header,
            module.brandingData,
            if (module.subType == ShortcutsModule.SubType.TEXT_ONLY) HeaderType.SECONDARY else HeaderType.PRIMARY,
            modifier = Modifier
                .clearAndSetSemantics {} // using hidden title for accessibility in top level of module
                .padding(start = gutter, end = gutter)
        )

        // Gives the clickable lambdas a state that updates on every recomposition, so a tap always
        // calls the latest trackClick with the current list name.
        val track by rememberUpdatedState(trackClick)

        // The gutter is applied as content padding rather than outer padding, so the first and
        // last cards line up with the header while the row still scrolls to the screen edges.
        LazyRow(
            modifier = Modifier.padding(
                top = dimensionResource(id = R.dimen.shortcut_item_padding),
                bottom = gutter
            ),
            contentPadding = PaddingValues(horizontal = gutter),
            horizontalArrangement = Arrangement.spacedBy(
                dimensionResource(id = R.dimen.shortcut_text_only_item_margin_end)
            )
        ) {
            // Positions are indexes into the filtered list, which is why the tracked label adds
            // one to them.
            itemsIndexed(items) { position, item ->
                ShortcutItem(
                    item = item,
                    subType = module.subType,
                    modifier = Modifier.clickable { item.id?.let { track(it, position) } }
                )
            }
        }
    }
}

@Composable
fun ShortcutItemTextOnly(
    item: ShortcutItem,
    modifier: Modifier = Modifier
) {
    // Background and border share the same 50dp corner shape, so the fill stays inside the pill
    // outline.
    Box(
        modifier = modifier
            .padding(bottom = dimensionResource(id = R.dimen.shortcut_item_padding))
            .background(
                colorResource(R.color.no_tease_frame),
                shape = RoundedCornerShape(50.dp)
            )
            .border(
                width = 1.dp,
                color = colorResource(R.color.gray_40),
                shape = RoundedCornerShape(50.dp)
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // A non-empty header is shortened by appendEllipsisBasedOnMaxLength to the integer
        // resource length. A null or empty header becomes an empty string through orEmpty, and
        // Text still limits the result to one line.
        val text = if (!item.header.isNullOrEmpty()) {
            item.header?.let {
                ComposableUtils.appendEllipsisBasedOnMaxLength(
                    value = it,
                    fieldMaxLength = integerResource(R.integer.shortcut_text_only_title_max_length)
                )
            }
        } else {
            item.header
        }.orEmpty()

        Text(
            text = text,
            modifier = Modifier.padding(
                start = dimensionResource(id = R.dimen.shortcut_text_only_title_padding),
                top = dimensionResource(id = R.dimen.shortcut_text_only_title_padding_top_bottom),
                end = dimensionResource(id = R.dimen.shortcut_text_only_title_padding),
                bottom = dimensionResource(id = R.dimen.shortcut_text_only_title_padding_top_bottom)
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyles.shortcutTitleTextOnly()
        )
    }
}

@Composable
fun ShortcutItemLarge(
    item: ShortcutItem,
    modifier: Modifier = Modifier,
) {
    // The fixed width gives every large card in the row the same width, and the title wraps to at
    // most two lines beneath the image.
    Column(
        modifier = modifier
            .width(dimensionResource(id = R.dimen.shortcut_width))
            .wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Height is half the width, which matches the 2x1 crop used in ShortcutImage.
        ShortcutImage(
            item,
            dimensionResource(R.dimen.shortcut_width),
            dimensionResource(R.dimen.shortcut_width) / 2
        )
        Text(
            text = item.header.orEmpty(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimensionResource(R.dimen.shortcut_title_padding_side)),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = TextStyles.shortcutTitle()
        )
    }
}

@Composable
fun ShortcutItemSmall(
    item: ShortcutItem,
    modifier: Modifier = Modifier,
) {
    // Same layout as the large card, but with the small width resource and the small title style.
    Column(
        modifier = modifier
            .width(dimensionResource(id = R.dimen.shortcut_width_small))
            .wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ShortcutImage(
            item,
            dimensionResource(R.dimen.shortcut_width_small),
            dimensionResource(R.dimen.shortcut_width_small) / 2
        )
        Text(
            text = item.header.orEmpty(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimensionResource(R.dimen.shortcut_title_padding_side)),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = TextStyles.shortcutTitleSmall()
        )
    }
}

/**
 * Subtypes other than the three named ones render as large cards, matching the "shortcut_large"
 * tracking name.
 */
@Composable
fun ShortcutItem(
    item: ShortcutItem,
    subType: ShortcutsModule.SubType,
    modifier: Modifier = Modifier
) = when (subType) {
    ShortcutsModule.SubType.SMALL -> {
        ShortcutItemSmall(item, modifier)
    }

    ShortcutsModule.SubType.LARGE -> {
        ShortcutItemLarge(item, modifier)
    }

    ShortcutsModule.SubType.TEXT_ONLY -> {
        ShortcutItemTextOnly(item, modifier)
    }

    else -> {
        ShortcutItemLarge(item, modifier)
    }
}

@Composable
private fun ShortcutImage(
    item: ShortcutItem,
    width: Dp,
    height: Dp,
    modifier: Modifier = Modifier
) {
    // The image URL object's url is preferred and tease is used when it is null. The chosen value
    // is also passed as the image's accessibility description.
    val imageUrl = item.imageURL?.url ?: item.tease
    val crop = CloudinaryDataModel.CloudinaryCrop.APPS_2X1

    // The dp size is converted to pixels so the requested image matches the drawn size.
    val imageDataModel = getImageDataModelUrl(
        url = imageUrl,
        width = ComposableUtils.dpToPx(width),
        height = ComposableUtils.dpToPx(height),
        cloudinaryCrop = crop
    )
    // The fallback is derived from the same crop, so a placeholder keeps the same 2:1 shape.
    NewsImage(
        url = imageDataModel,
        modifier = modifier
            .width(width)
            .height(height),
        options = ImageOptions(contentDescription = imageUrl),
        fallbackRes = getFallbackByCloudinaryCrop(crop = crop)
    )
}
