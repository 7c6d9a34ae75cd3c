/*
 * Renders a horizontally scrolling row of channel tiles, each showing a centred logo with optional
 * live and location badges. FastChannelModuleItem drops null items and, when the local news
 * manager's module state is SHOW, moves the local channel to the front. It then draws a header and
 * a LazyRow of FastChannel tiles. Each tile draws its logo through FastChannelImage, which picks
 * the light or dark logo URL and requests an image sized to the logo box. Tapping a tile posts a
 * route event on the app event bus and records the tap with the event tracker.
 */
package com.cylara.composables.modules

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.composables.BrandingHeader
import com.cylara.composables.ComposableUtils
import com.cylara.composables.HeaderType
import com.cylara.composables.LiveIndicator
import com.cylara.composables.NewsImage
import com.cylara.composables.TextStyles
import com.cylara.image.AIMSDataModel
import com.cylara.image.CloudinaryDataModel
import com.cylara.image.ImageDataModel
import com.cylara.injection.AppModule
import com.cylara.localnews.LocalNewsManager
import com.cylara.model.modules.FastChannelsModule
import com.cylara.model.structures.FastChannelItem
import com.skydoves.landscapist.ImageOptions

@Composable
fun FastChannel(
    item: FastChannelItem,
    modifier: Modifier = Modifier,
    locationBadge: Boolean = false,
    darkMode: Boolean = false

) {
    val width = dimensionResource(R.dimen.fast_channel_width)
    val height = dimensionResource(R.dimen.fast_channel_height)
    val srcLogoWidth = dimensionResource(R.dimen.fast_channel_logo_width)
    val srcLogoHeight = dimensionResource(R.dimen.fast_channel_logo_height)
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier
            .width(width)
            .height(height)
            .background(colorResource(R.color.grey_90))
    ) {
        // Splitting the leftover space evenly centres the logo inside the tile; for example, a
        // 160dp-wide tile with a 100dp logo gets 30dp on each side.
        val logoPadding = PaddingValues(
            horizontal = (width - srcLogoWidth) / 2,
            vertical = (height - srcLogoHeight) / 2
        )
        // The dark-mode flag is inverted into the lightLogo argument, so dark mode selects the
        // dark logo URL and the default selects the light one.
        FastChannelImage(
            item = item,
            width = srcLogoWidth,
            height = srcLogoHeight,
            modifier = Modifier.padding(logoPadding),
            darkMode.let { dark -> !dark }
        )
        // The live badge is drawn only when the item has a label, and the label text is shown
        // inside the red badge in the top-left corner.
        item.label?.let { label ->
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier.padding(dimensionResource(R.dimen.fast_channel_item_badge_padding))
            ) {
                LiveIndicator(
                    label,
                    Modifier
                        .background(colorResource(R.color.red_50), RoundedCornerShape(2.dp))
                        .padding(1.dp),
                    5.dp,
                    TextStyles.fastChannelLiveBadge()
                )
            }
        }
        if (locationBadge) {
            // This badge is aligned to the tile's top-end corner, so it never overlaps the live
            // badge at top-start; the test tag lets UI tests find it.
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier
                    .testTag("locationBadge")
                    .padding(dimensionResource(R.dimen.fast_channel_item_badge_padding))
                    .align(Alignment.TopEnd)
            ) {
                Image(
                    painter = painterResource(id = R.drawable.location_badge),
                    contentDescription = "Location"
                )
            }
        }
    }
}

@Composable
fun FastChannelModuleItem(
    module: FastChannelsModule,
    localNewsManager: LocalNewsManager? = AppModule.localNewsManager
) {
    // Null entries are dropped, and the items are copied into a remembered, observable list per
    // module, so that reordering never touches module.items and the new order is drawn.
    val fastChannels: MutableList<FastChannelItem> = remember(module) {
        module.items?.filterNotNull()?.toMutableStateList() ?: mutableStateListOf()
    }
    // An empty string means no local channel, which is also the starting value before the effect
    // runs.
    var localChannel = remember { mutableStateOf<String?>("") }
    // The effect reruns whenever the manager's local channel id or the module changes, but it only
    // acts while the module state is SHOW.
    LaunchedEffect(localNewsManager?.localFastChannel, module) {
        if (localNewsManager?.moduleState == LocalNewsManager.ModuleState.SHOW) {
            localChannel.value = localNewsManager.localFastChannel ?: ""
            // put that channel to position 0
            val index = fastChannels.indexOfFirst { it.id == localChannel.value }
            // When the id is found, that entry moves to the front; for example, [A, B, C] with C
            // local becomes [C, A, B]. When it is missing (-1), the order is kept.
            if (index != -1) {
                val item = fastChannels.removeAt(index)
                fastChannels.add(0, item)
            }
        }
    }
    // rememberUpdatedState keeps each tile's click handler pointing at the newest lambda across
    // recompositions. A null item does nothing, and a missing headline is tracked as an empty
    // string.
    val currentOnClick by rememberUpdatedState(newValue = { item: FastChannelItem? ->
        item?.let {
            AppModule.eventBus.post(MainActivity.RouteFastChannel(item))
            AppModule.eventTracker.trackFastChannelTap(item.headline ?: "")
        }
    })
    // Provide localized description of the collection for accessibility services
    val descriptionCollection = stringResource(
        R.string.accessibility_label_horizontal_list_module,
        module.header ?: "Header",
        fastChannels.size
    )
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            // Announce the whole module as one heading with its description
            .semantics(mergeDescendants = true) {
                contentDescription = descriptionCollection
                heading()
            }
    ) {
        // header branding
        if (module.header.isNullOrEmpty().not()) {
            // The header is shown only for a non-empty title, and a null showBlinkingDot counts as
            // false.
            BrandingHeader(
                header = module.header,
                data = null,
                type = HeaderType.PRIMARY,
                modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.gutter)),
            )
        }
        // Half the item spacing goes above and below the row, and the gutter pads both horizontal
        // ends of the scrolled content.
        LazyRow(
            modifier = Modifier.padding(
                top = dimensionResource(R.dimen.fast_channel_item_spacing_half),
                bottom = dimensionResource(R.dimen.fast_channel_item_spacing_half)
            ),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.fast_channel_item_spacing)),
            contentPadding = PaddingValues(
                horizontal = dimensionResource(R.dimen.gutter),
            )
        ) {
            itemsIndexed(fastChannels) { _, item ->
                val hasLocationBadge = (localChannel.value?.isNotEmpty() ?: false) &&
                        (item.id == localChannel.value)

                FastChannel(
                    item = item,
                    modifier = Modifier
                        .clickable {
                            currentOnClick(item)
                        },
                    locationBadge = hasLocationBadge
                )
            }
        }
    }
}

@Composable
fun FastChannelImage(
    item: FastChannelItem,
    width: Dp,
    height: Dp,
    modifier: Modifier = Modifier,
    lightLogo : Boolean = true
) {
    item.run {
        // The boolean chooses the URL; either URL may be null and is passed on unchanged.
        val src = when(lightLogo) {
            true -> {
                lightLogoUrl
            }
            false -> {
                darkLogoUrl
            }
        }
        // The logo box size is converted from dp to pixels, so the image URL asks for an image
        // scaled to fit at full size, and ContentScale.Fit keeps the aspect ratio inside the box.
        NewsImage(
            ImageDataModel(src).buildUrl(
                ComposableUtils.dpToPx(width),
                ComposableUtils.dpToPx(height),
                AIMSDataModel.AIMSMode.SCALE_TO_FIT,
                CloudinaryDataModel.CloudinaryCrop.FULL_SIZE
            ),
            modifier.then(
                Modifier
                    .width(width)
                    .height(height)
            ),
            src,
            options = ImageOptions(
                contentScale = ContentScale.Fit
            )
        )
    }
}
