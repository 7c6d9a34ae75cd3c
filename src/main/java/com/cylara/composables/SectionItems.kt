/*
 * Renders a content item as one of several Compose tiles: lede, regular and no-tease, each in a
 * large and a small form. The three public dispatchers read the isLargeLayout boolean resource to
 * pick a form, so the choice follows resource qualifiers, not measured width. Every form is built
 * from the same private pieces (Label, Headline or SecondaryHeadline, Publisher, Summary), and
 * each piece draws nothing when its field is empty, so tiles shrink on sparse items. Only the
 * first related content entry is ever shown. No state is shared: each tile reads only its item and
 * resources.
 */
package com.cylara.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import com.cylara.R
import com.cylara.image.CloudinaryDataModel
import com.cylara.model.structures.ContentItem
import com.cylara.views.LabelStyle
import com.cylara.views.labelStyle

import kotlin.collections.firstOrNull

/**
 * Uses a ConstraintLayout so a coloured frame and a border can stretch behind the text. Both boxes
 * run from the parent top down to the spacer's top, which is the summary's bottom, so the frame
 * covers label through summary. The related item is placed at the frame's bottom edge, inside the
 * 40 dp the spacer reserves.
 */
@Composable
fun TileContentItemNoTeaseLarge(item : ContentItem, 
                               modifier: Modifier = Modifier){

    ConstraintLayout(
        modifier = modifier
            .background(colorResource(R.color.primary_bg))
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(horizontal = 4.dp)
            .padding(bottom = 20.dp)
    ) {

        // Eight references are created up front; relatedRef is bound only when a related item
        // exists.
        val (bgRef, borderRef, labelRef, headlineRef, publisherRef, summaryRef, spacerRef, relatedRef) = createRefs()
        val styles = TextStyles

        // The box has no content of its own, so fillToConstraints on both axes is what gives it a
        // size: the bounds between the parent edges and the spacer.
        Box(modifier = Modifier
            .background(colorResource(R.color.no_tease_frame))
            .constrainAs(bgRef) {
                top.linkTo(parent.top)
                bottom.linkTo(spacerRef.top)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                width = Dimension.fillToConstraints
                height = Dimension.fillToConstraints
            })
        // Declared after the background box, so its 1 dp outline is drawn on top of the frame
        // colour; the constraints match the background box exactly.
        Box(modifier = Modifier
            .border(1.dp, color = colorResource(R.color.no_tease_border), shape = RoundedCornerShape(0.dp))
            .constrainAs(borderRef) {
                top.linkTo(parent.top)
                bottom.linkTo(spacerRef.top)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                width = Dimension.fillToConstraints
                height = Dimension.fillToConstraints
            })
        // Pinned to the frame's top-start corner with no end link, so the label keeps its own
        // width.
        Label(item = item, modifier = Modifier.constrainAs(labelRef) {
            top.linkTo(bgRef.top)
            start.linkTo(bgRef.start)
        }, style = styles.publishedLabel().copy(letterSpacing = 0.sp))
        // Width fills from the frame start to the border end so long headlines wrap inside the
        // frame; Clip replaces Headline's default Ellipsis, so text past the line limit is cut
        // with no ellipsis.
        Headline(item = item, modifier = Modifier.constrainAs(headlineRef) {
            top.linkTo(labelRef.bottom)
            start.linkTo(bgRef.start)
            end.linkTo(borderRef.end)
            width = Dimension.fillToConstraints
        }, style = styles.headline2().copy(letterSpacing = 0.sp), overflow = TextOverflow.Clip)
        Publisher(item = item, modifier = Modifier.constrainAs(publisherRef) {
            top.linkTo(headlineRef.bottom)
            start.linkTo(bgRef.start)
        }, style = styles.publishedLabel().copy(letterSpacing = 0.sp))
        // Like the headline, the summary spans the frame width and stacks under the publisher
        // line.
        Summary(item = item, modifier = Modifier.constrainAs(summaryRef) {
            top.linkTo(publisherRef.bottom)
            start.linkTo(bgRef.start)
            end.linkTo(borderRef.end)
            width = Dimension.fillToConstraints
        }, style = styles.abstract_().copy(letterSpacing = 0.275.sp))

        // Placeholder element that the background and border are constrained against
        Spacer(
            Modifier
                .height(40.dp)
                .constrainAs(spacerRef) {
                    // Only the top is linked; the spacer's 40 dp height extends the layout below
                    // the frame, and the frame's bottom is tied to this top edge.
                    top.linkTo(summaryRef.bottom)
                })
        
        // A null or empty relatedContent list leaves relatedRef unused and nothing is drawn.
        item.relatedContent?.firstOrNull()?.let { relContentItem ->
            RelatedContentItem(relContentItem, Modifier.constrainAs(relatedRef) {
                top.linkTo(borderRef.bottom)
                start.linkTo(borderRef.start)
            })
        }
    }
}

/**
 * Resource lookup happens on every recomposition; the item and modifier pass through unchanged to
 * the chosen form.
 */
@Composable
fun TileLedeItem(item : ContentItem,
                 modifier: Modifier = Modifier) {
    when {
        booleanResource(id = R.bool.isLargeLayout) -> TileLedeItemLarge(item, modifier)
        else -> TileLedeItemSmall(item, modifier)
    }
}

/**
 * A plain Box and Column version with no image. The background is applied before any padding, so
 * it also fills the outer half-gutter; the text then sits two half-gutters in from each side, with
 * a full gutter above and a half gutter below.
 */
@Composable
fun TileLedeItemNoTease(item: ContentItem,
                        modifier: Modifier = Modifier) {
    val padding = dimensionResource(id = R.dimen.gutter_half)
    val largePadding = dimensionResource(id = R.dimen.gutter)
    Box(
        modifier = modifier
            .background(colorResource(id = R.color.primary_bg))
            .padding(horizontal = padding),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            Modifier.padding(
                start = padding,
                top = largePadding,
                end = padding,
                bottom = padding
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Uses Label's default style; if the item has no label, nothing is emitted and this 5
            // dp padding disappears with it.
            Label(item = item, modifier = Modifier.padding(top=5.dp))
            Headline(item = item, modifier = Modifier.fillMaxWidth())
            Publisher(item = item, modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp))
            Summary(item = item, modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp))
            // Only the first related entry is shown, full width, 8 dp below the summary.
            item.relatedContent?.firstOrNull()?.let { relContentItem ->
                RelatedContentItem(relContentItem, Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp))
            }

        }
    }
}

/**
 * Shows a 2:1 image, then headline, summary and publisher; the order differs from the no-tease
 * lede, where publisher comes before summary. Text is indented 20 dp inside a 4 dp padded,
 * background-filled column.
 */
@Composable
fun TileLedeItemLarge(item : ContentItem, modifier: Modifier = Modifier) {
    Column(modifier = modifier
        .background(colorResource(R.color.primary_bg))
        .fillMaxWidth()
        .wrapContentHeight()
        .padding(4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // aspectRatio(2f) with the full column width gives the image half the width in height,
        // e.g. 400 dp wide yields 200 dp tall; BoxWithConstraints exposes those bounds as maxWidth
        // and maxHeight for ImageWithEyebrow.
        BoxWithConstraints(modifier = Modifier
            .aspectRatio(2f)
            .fillMaxWidth()) {
            ImageWithEyebrow(item, maxWidth, maxHeight, Modifier.fillMaxSize(), CloudinaryDataModel.CloudinaryCrop.APPS_2X1, false, false, false)
        }

        val styles = TextStyles
        Headline(item = item, modifier = Modifier.padding(start = 20.dp, top = 10.dp), style = styles.headline2().copy(letterSpacing = 0.sp))
        Summary(item = item, modifier = Modifier.padding(start = 20.dp, top = 5.dp), style = styles.abstract_().copy(letterSpacing = 0.25.sp))
        Publisher(item = item, modifier = Modifier.padding(start = 20.dp, top = 10.dp), style = styles.publishedLabel().copy(letterSpacing = 0.sp))
        // The lambda parameter shadows the outer item, so inside it item is the related entry.
        item.relatedContent?.firstOrNull()?.let { item ->
            RelatedContentItem(item, modifier = Modifier.padding(start = 20.dp, top = 20.dp))
        }
    }
}

/**
 * spacedBy(5.dp) adds 5 dp between every child on top of each child's own padding. Unlike the
 * lede, no background is set here, and SecondaryHeadline is used, which has no line limit or
 * custom accessibility text.
 */
@Composable
fun TileContentItemLarge(item : ContentItem, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(horizontal = 4.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.Start
    ) {
        BoxWithConstraints(modifier = Modifier
            .aspectRatio(2f)
            .fillMaxWidth()) {
            ImageWithEyebrow(item, maxWidth, maxHeight, Modifier.fillMaxSize(), CloudinaryDataModel.CloudinaryCrop.APPS_2X1, false, true, true)
        }
        val styles = TextStyles
        SecondaryHeadline(item = item, modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp), style = styles.headline3().copy(letterSpacing = 0.sp))
        Publisher(item = item, modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp), style = styles.publishedLabel().copy(letterSpacing = 0.sp))
        Summary(item = item, modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp), style = styles.abstract_().copy(letterSpacing = 0.2.sp))

        // With the column's 5 dp spacing, the related item ends up 8 dp below the summary.
        item.relatedContent?.firstOrNull()?.let { item ->
            RelatedContentItem(item, modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 3.dp))
        }
    }
}

/**
 * No image and no summary, only label, headline and publisher over the primary background. The 10
 * dp spacer is always emitted, even when no related item follows.
 */
@Composable
fun TileContentItemNoTeaseSmall(item : ContentItem, modifier: Modifier = Modifier) {
    val largePadding = dimensionResource(id = R.dimen.gutter)
    Column(
        modifier
            .background(colorResource(R.color.primary_bg))
            .padding(horizontal = largePadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val styles = TextStyles
        // No modifier is passed, so the label takes only its own intrinsic width and internal
        // padding.
        Label(item = item, style = styles.publishedLabel())
        Headline(item = item, modifier = Modifier.fillMaxWidth(), style = styles.headline3().copy(letterSpacing = 0.1.sp))
        Publisher(item = item, modifier = Modifier
            .fillMaxWidth()
            .padding(top = 5.dp), style = styles.publishedLabel())
        Spacer(modifier = Modifier.height(10.dp))

        item.relatedContent?.firstOrNull()?.let { relContentItem ->
            RelatedContentItem(relContentItem, modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * Lays a 98 dp square thumbnail using the 1:1 crop beside a text column, with 10 dp between them.
 * The fixed size is passed both as the width and height arguments and as the size modifier, so the
 * two always agree.
 */
@Composable
fun TileContentItemSmall(item : ContentItem, modifier: Modifier = Modifier) {
    val padding = dimensionResource(id = R.dimen.gutter)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(horizontal = padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            ImageWithEyebrow(item, 98.dp, 98.dp, Modifier.size(98.dp), CloudinaryDataModel.CloudinaryCrop.APPS_1X1, true, true, true)

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                val styles = TextStyles
                Label(item = item, style = styles.publishedLabel())
                SecondaryHeadline(item = item, modifier = Modifier, style = styles.headline3().copy(letterSpacing = 0.sp))
                Publisher(item = item, modifier = Modifier.padding(top = 5.dp), style = styles.publishedLabel())
            }
        }
        // Sits below the whole row, so it starts at the column's left edge, not under the text.
        item.relatedContent?.firstOrNull()?.let { relContentItem ->
            RelatedContentItem(relContentItem, modifier = Modifier.padding(top = 8.dp))
        }
    }
}

/**
 * Modifier order matters here: the lede_margin padding comes before background, so that margin
 * stays transparent and only the inner area is filled. The lede_padding is applied on start, end
 * and top only, so there is no bottom inset.
 */
@Composable
fun TileLedeItemSmall(item : ContentItem, modifier: Modifier = Modifier) {
    val ledeMargin = dimensionResource(id = R.dimen.lede_margin)
    val ledePadding = dimensionResource(id = R.dimen.lede_padding)

    Column(
        modifier
            .padding(horizontal = ledeMargin)
            .background(colorResource(R.color.primary_bg))
            .padding(start = ledePadding, end = ledePadding, top = ledePadding),
        verticalArrangement = Arrangement.Top,

        horizontalAlignment = Alignment.Start
        ) {
        BoxWithConstraints(modifier = Modifier
                .aspectRatio(2f)
                .fillMaxWidth()) {
            // Only the eyebrow flags are named; the remaining ImageWithEyebrow parameters take their
            // defaults.
            ImageWithEyebrow(item, maxWidth, maxHeight, Modifier.fillMaxSize(), CloudinaryDataModel.CloudinaryCrop.APPS_2X1, showSecondary = false, showTertiary = false)
        }
        
        val styles = TextStyles
        Headline(item = item, style = styles.headline2().copy(letterSpacing = 0.sp))
        Summary(item = item, modifier = Modifier.padding(top = 10.dp), style = styles.abstract_().copy(letterSpacing = 0.2.sp))
        Publisher(item = item, modifier = Modifier.padding(top = 4.dp), style = styles.publishedLabel().copy(letterSpacing = 0.2.sp))

        // The parameter again shadows the outer item, naming the related entry.
        item.relatedContent?.firstOrNull()?.let { item ->
            RelatedContentItem(item, modifier = Modifier.padding(top = 10.dp))
        }
    }
}

/**
 * The item's label in its label style; with [enforceAccessibilityForSpecialTypes] the label keeps
 * its own spoken description (content type and label), so it is read even inside a tile whose
 * semantics are merged.
 */
@Composable
fun StyledLabel(item: ContentItem, enforceAccessibilityForSpecialTypes: Boolean, modifier: Modifier = Modifier, style: TextStyle = TextStyles.publishedLabel()) {
    val description = if (enforceAccessibilityForSpecialTypes) item.getAccessibilityType() + item.label.orEmpty() else null
    Label(item, modifier = if (description != null) modifier.semantics { contentDescription = description } else modifier, style = style)
}

/**
 * Draws nothing when item.label is null. The six values are declared without initialisers and
 * assigned exactly once in every branch, so Kotlin's definite-assignment check forces any new
 * branch to set all of them. The caller's style supplies everything except colour and font size,
 * which the branch overrides.
 */
@Composable
private fun Label(item: ContentItem, alternateMode: Boolean = false, modifier: Modifier = Modifier, style: TextStyle = TextStyles.publishedLabel()) {
    item.label?.let { label ->
        val horizontalPadding: Dp
        val verticalPadding: Dp
        val textSize: TextUnit
        val textColor: Color
        val bgColor: Color
        val shape: RoundedCornerShape

        // RED gives white text on a red_50 rounded pill with the highlighted sizes; HIGHLIGHT
        // gives tomato text on a transparent background; any other style uses the label colour, or
        // white when alternateMode is true.
        when (labelStyle(item)) {
            LabelStyle.RED -> {
                horizontalPadding = dimensionResource(id = R.dimen.label_highlighted_horizontal_padding)
                verticalPadding = dimensionResource(id = R.dimen.label_highlighted_vertical_padding)
                // dpToSp turns a dimension resource into a text size, so label font sizes are set
                // in dimens rather than in code.
                textSize = ComposableUtils.dpToSp(dimenRes = R.dimen.label_highlighted_text_size)
                textColor = Color.White
                bgColor = colorResource(R.color.red_50)
                shape = RoundedCornerShape(2.dp)
            }
            LabelStyle.HIGHLIGHT -> {
                horizontalPadding = dimensionResource(id = R.dimen.label_default_padding)
                verticalPadding = dimensionResource(id = R.dimen.label_default_padding)
                textSize = ComposableUtils.dpToSp(dimenRes = R.dimen.label_text_size)
                textColor = colorResource(R.color.tomato)
                bgColor = Color.Transparent
                shape = RoundedCornerShape(0.dp)
            }
            else -> {
                horizontalPadding= dimensionResource(id = R.dimen.label_default_padding)
                verticalPadding = dimensionResource(id = R.dimen.label_default_padding)
                textSize = ComposableUtils.dpToSp(dimenRes = R.dimen.published_label_text_size)
                textColor = if (alternateMode) Color.White else colorResource(R.color.label)
                bgColor = Color.Transparent
                shape = RoundedCornerShape(0.dp)
            }
        }

        // Kotlin's uppercase() is locale-invariant. background comes before padding, so a coloured
        // pill also covers the padding around the text.
        Text(label.uppercase(),
            modifier = modifier
                .background(bgColor, shape)
                .padding(
                    horizontal = horizontalPadding,
                    vertical = verticalPadding
                ),
            style = style.copy(
                color = textColor,
                fontSize = textSize
            ))
    }
}
/**
 * Same resource-based dispatch as TileLedeItem, for regular content tiles.
 */
@Composable
fun TileContentItem(item : ContentItem, modifier: Modifier = Modifier) {
    when {
        booleanResource(id = R.bool.isLargeLayout) -> TileContentItemLarge(item, modifier)
        else -> TileContentItemSmall(item, modifier)
    }
}
/**
 * Same dispatch for the no-tease tiles.
 */
@Composable
fun TileContentItemNoTease(item : ContentItem, modifier: Modifier = Modifier) {
    when {
        booleanResource(id = R.bool.isLargeLayout) -> TileContentItemNoTeaseLarge(item, modifier)
        else -> TileContentItemNoTeaseSmall(item, modifier)
    }
}

/**
 * Lines are capped by the tile_hero_text_max_lines integer resource; callers may swap the default
 * Ellipsis overflow, as the large no-tease tile does with Clip.
 */
@Composable
private fun Headline(item: ContentItem, modifier: Modifier = Modifier, style: TextStyle = TextStyles.headline2(), overflow: TextOverflow = TextOverflow.Ellipsis) {
    // The description joins getAccessibilityType's result directly to the headline with no
    // separator, and it replaces the visible text for accessibility services.
    val itemContentDescription = "${item.getAccessibilityType()}${item.headline.orEmpty()}"

    Text(
        text = item.headline ?: "",
        modifier = modifier
            .semantics { contentDescription = itemContentDescription },
        style = style,
        overflow = overflow,
        maxLines= integerResource(id=R.integer.tile_hero_text_max_lines)
    )
}

/**
 * Has no maxLines limit and no custom semantics, so the headline wraps freely and is read exactly
 * as shown.
 */
@Composable
private fun SecondaryHeadline(item: ContentItem, modifier: Modifier = Modifier, style: TextStyle = TextStyles.headline3()) {
    Text(
        text = item.headline ?: "",
        modifier = modifier,
        style = style
    )
}

/**
 * A null summary emits nothing. fillMaxWidth is appended after the caller's modifier, so any
 * padding the caller set is applied first and the text fills the rest.
 */
@Composable
private fun Summary(item: ContentItem, modifier: Modifier = Modifier, style: TextStyle = TextStyles.abstract_()) {
    item.summary?.let { summary ->
        Text(summary,
            modifier = modifier.fillMaxWidth(),
            style = style)
    }
}

/**
 * The text comes from buildPublisherSpan and is drawn only when non-empty, so the caller's top
 * padding vanishes along with it and leaves no gap.
 */
@Composable
private fun Publisher(item: ContentItem, modifier: Modifier = Modifier, style: TextStyle = TextStyles.publishedLabel()) {
    val publisherSpan = buildPublisherSpan(item)
    if(publisherSpan.length > 0) {
        Text(
            text = publisherSpan,
            modifier = modifier,
            style = style
        )
    }
}
