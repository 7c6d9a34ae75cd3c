/*
 * Draws a content item's eyebrow strip: a colored row with optional text and an optional
 * white-tinted icon tile. The public Eyebrow gets an EyebrowDataProvider for the item and turns
 * its nullable resource ids into colors, using fallback resources where an id is missing. It also
 * replaces the strip's semantics with one spoken description, then passes plain values to a
 * private Eyebrow overload that does the layout. StandaloneMediaEyebrow and MediaEyebrow only fix
 * some flags before calling the public Eyebrow.
 */
package com.cylara.composables

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cylara.R
import com.cylara.model.structures.ContentItem
import com.cylara.utils.DateUtils
import com.cylara.views.EyebrowDataProvider
import com.cylara.views.getEyebrowDataProvider

@Composable
fun Eyebrow(
    item: ContentItem,
    modifier: Modifier = Modifier,
    hasImage: Boolean = false,
    isCompact: Boolean = true,
    useDataProvider: Boolean = true
) {
    // With useDataProvider set, getEyebrowDataProvider receives the inverse of isCompact.
    // Otherwise a provider is built from the item alone.
    val dataProvider = if (useDataProvider) {
        getEyebrowDataProvider(item, !isCompact)
    } else {
        EyebrowDataProvider.Builder(item).build()
    }
    // A null provider produces an empty zero-height row, so the caller's modifier is still
    // applied. The function then returns before any resource is read.
    if (dataProvider == null) {
        Row(
            modifier = modifier.height(0.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
        }
        return
    }
    val textStyle = dataProvider.textStyle
    val contentDescriptionPrefixResource = dataProvider.contentDescriptionPrefixResource
    // Without a prefix resource the prefix is empty, so the description begins with a single
    // space.
    val contentDescriptionPrefix = if (contentDescriptionPrefixResource == null) {
        ""
    } else {
        stringResource(id = contentDescriptionPrefixResource)
    }
    val eyebrowText = dataProvider.eyebrowText
    // clearAndSetSemantics removes the semantics of the Text and Image below it. Accessibility
    // services then read only the prefix followed by DateUtils.getDurationDescription of the
    // eyebrow text.
    val finalModifier = modifier.clearAndSetSemantics {
        contentDescription = "${contentDescriptionPrefix} " +
                DateUtils.getDurationDescription(eyebrowText)
    }
    // Each missing resource id falls back to a default: text color to eyebrow_text_fg, icon color
    // to eyebrow_icon_bg, and background to primary_bg.
    Eyebrow(
        modifier = finalModifier,
        text = eyebrowText,
        isCompact = isCompact,
        hasImage = hasImage,
        textColor = colorResource(id = textStyle.color ?: R.color.eyebrow_text_fg),
        iconResource = dataProvider.iconResource,
        iconBackgroundColor = colorResource(id = dataProvider.iconColorResource ?: R.color.eyebrow_icon_bg),
        backgroundColor = colorResource(id = textStyle.backgroundColor ?: R.color.primary_bg)
    )
}

@Composable
private fun Eyebrow(
    modifier: Modifier,
    text: String,
    isCompact: Boolean = true,
    hasImage: Boolean,
    textColor: Color,
    @DrawableRes iconResource: Int?,
    iconBackgroundColor: Color = colorResource(id = R.color.not_highlighted),
    backgroundColor: Color = Color.White
) {
    // The two vals are assigned exactly once, on whichever branch runs. In compact mode imageWidth
    // equals the eyebrow_height dimen, which makes the icon tile square.
    val height: Dp
    val imageWidth: Dp
    if (!isCompact) {
        height = dimensionResource(id = R.dimen.eyebrow_no_image_height)
        imageWidth = dimensionResource(id = R.dimen.eyebrow_no_image_image_width)
    } else {
        height = dimensionResource(id = R.dimen.eyebrow_height)
        imageWidth = height
    }

    Row(
        modifier = modifier
            .background(backgroundColor)
            .height(height),
        horizontalArrangement = Arrangement.spacedBy(
            space = 0.dp,
            alignment = Alignment.Start
        ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Non-compact text takes its horizontal and vertical padding from dimens. Compact text
        // gets a fixed 20dp on each side only.
        val textModifier = if (!isCompact) {
            Modifier.padding(
                horizontal = dimensionResource(
                    id = R.dimen.eyebrow_no_image_text_padding_horizontal
                ),
                vertical = dimensionResource(
                    id = R.dimen.eyebrow_no_image_text_padding_vertical
                )
            )
        } else {
            Modifier.padding(horizontal = 20.dp)
        }
        // Text appears only when it is non-empty and hasImage is false. The icon below does not
        // depend on hasImage, so an item can show only its icon.
        if (text.isNotEmpty() && !hasImage) {
            Text(
                text = text,
                modifier = textModifier,
                style = TextStyles.eyebrowtText().copy(color = textColor)
            )
        }

        if (iconResource != null) {
            // The tile fills the whole row height, so its background reads as a solid block. The
            // icon is centered, scaled to the tile's width and tinted white.
            Box(
                modifier = Modifier
                    .size(width = imageWidth, height = height)
                    .background(iconBackgroundColor),
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painter = painterResource(id = iconResource),
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.Center),
                    contentScale = ContentScale.FillWidth,
                    colorFilter = ColorFilter.tint(Color.White)
                )
            }
        }
    }
}

/**
 * Always passes non-compact and no image to the provider-based path.
 */
@Composable
fun StandaloneMediaEyebrow(
    item: ContentItem,
    modifier: Modifier = Modifier
) {
    Eyebrow(
        item = item,
        modifier = modifier,
        hasImage = false,
        isCompact = false,
        useDataProvider = true
    )
}

@Composable
fun MediaEyebrow(
    item: ContentItem,
    modifier: Modifier = Modifier,
    hasImage: Boolean = false,
    isCompact: Boolean = true
) {
    // Behaves like the public Eyebrow, except that useDataProvider is always true.
    Eyebrow(
        item = item,
        modifier = modifier,
        hasImage = hasImage,
        isCompact = isCompact,
        useDataProvider = true
    )
}
