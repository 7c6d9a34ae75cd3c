/*
 * Draws a 2:3 discover card. An optional image sits at the back, with a vertical gradient drawn
 * over it and a text column pinned to the bottom edge. The column shows the section title, a
 * divider, and then either the item's headline or a fixed spacer. Tapping anywhere on the card
 * calls onCardClick with the page id and item. Tapping the headline calls onHeadlineClick, which
 * also gets the title. Accessibility labels are built once, before layout, from string resources
 * and the item, and they replace the text that a screen reader would otherwise speak.
 */
package com.cylara.composables.discover

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.cylara.R
import com.cylara.composables.NewsImage
import com.cylara.composables.TextStyles
import com.cylara.model.structures.ContentItem
import com.cylara.composables.getAccessibilityType
import com.skydoves.landscapist.ImageOptions

/**
 * pageId and item are not read here and are only passed back through the callbacks, so they may be
 * null.
 */
@Composable
fun DiscoverCardItem(
    pageId: String?,
    title: String?,
    imageUrl: String?,
    item: ContentItem? = null,
    onCardClick: (String?, ContentItem?) -> Unit,
    onHeadlineClick: (String?, ContentItem?, String?) -> Unit
) {

    // Spoken in place of the visible title: the section label resource, a space, then the title.
    val accessibilityFxiProgramName: String = stringResource(R.string.accessibility_label_section) + " " + title
    val accessibilityType = item?.getAccessibilityType() ?: ""
    // With a null item both parts are empty, so the label is just a single space.
    val accessibilityTitle = accessibilityType + " " + (item?.headline ?: "")

    // Used as both maxLines and minLines below, so every headline takes up the same height
    // whatever its length.
    val descriptionLines = integerResource(R.integer.discover_description_lines)

    // Children are drawn in order, so later ones sit on top: image, then gradient, then text.
    Box(modifier = Modifier
        .fillMaxWidth()
        .padding(1.dp)
        .aspectRatio(2f / 3f)
        .background(colorResource(R.color.discover_item_bg))
        .clickable { onCardClick(pageId, item) }
    )
    {
        // With a null URL no image is drawn and the background color shows under the gradient.
        imageUrl?.let {

            NewsImage(
                url = imageUrl,
                modifier = Modifier.fillMaxSize(),
                fallbackRes = R.drawable.fallback2_3,
                options = ImageOptions(
                    contentDescription = "",
                    contentScale = ContentScale.Crop
                )
            )
        }
        // Placed after the image and before the column, so it tints the picture but not the text.
        GradientOverlay()

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomStart),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally

        ) {
            Text(
                modifier = Modifier
                    .wrapContentWidth()
                    .padding(start = 5.dp, top = 5.dp, end = 5.dp, bottom = 10.dp)
                    .semantics {
                        // Overrides the spoken title text with the section label built above.
                        contentDescription =
                            accessibilityFxiProgramName
                    },
                text = title ?: "",
                style = TextStyles.discoverTitle()
            )

            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 10.dp),
                thickness = 2.dp,
                color = colorResource(R.color.discover_divider)
            )
            // Copied to a local value so the null check smart-casts it to String for Text.
            val headline = item?.headline
            if (!headline.isNullOrEmpty()) {
                // This inner clickable takes headline taps, so those taps reach onHeadlineClick
                // and not the card's onCardClick.
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 20.dp)
                        .clickable { onHeadlineClick(pageId, item, title) }
                        .semantics { contentDescription = accessibilityTitle },
                    text = headline,
                    style = TextStyles.discoverDescription(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = descriptionLines,
                    minLines = descriptionLines
                )
            } else {
                // Stands in for the headline's 20dp bottom padding when the headline is null or
                // empty.
                Spacer(modifier = Modifier.height(20.dp))
            }
        }
    }
}

/**
 * The caller's modifier is applied first, then fillMaxSize, so the overlay covers its parent.
 */
@Composable
fun GradientOverlay(modifier: Modifier = Modifier) {
    // verticalGradient spreads these three colors evenly from top to bottom across the box height.
    val colors = listOf(
        colorResource(R.color.gradient_bg_top),
        colorResource(R.color.gradient_bg_center),
        colorResource(R.color.gradient_bg_bottom)
    )

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = colors
                )
            )
    )
}
