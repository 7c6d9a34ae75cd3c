/*
 * Renders one related-content entry as a clickable row holding a tinted type icon and a headline,
 * optionally preceded by a colored prefix label. RelatedContentItem derives the prefix,
 * accessibility text, icon and highlight color from the item, then hands plain values to a private
 * layout composable. A click posts a routing event carrying the item on the app event bus. The row
 * merges its children's semantics under one built description.
 */
package com.cylara.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Slideshow
import com.cylara.model.structures.Story
import com.cylara.model.structures.Video
import com.cylara.utils.ColorUtils

@Composable
fun RelatedContentItem(
    item: ContentItem,
    modifier: Modifier = Modifier
) {
    // A null opinion counts as false; any Story subtype other than UNDEFINED, meaning LIVE or
    // LIVE_BLOG, also highlights.
    val isOpinionOrHighlighted = item.opinion == true ||
        (item is Story && item.subType != Story.SubType.UNDEFINED)

    val highlightedColor = colorResource(id = ColorUtils.getHighlightedColor(isOpinionOrHighlighted))

    val prefixText = getPrefixText(item)
    val contentDescription = getContentDescription(item, prefixText)
    val icon = getIcon(item)

    RelatedContentItemContent(
        headline = item.headline,
        prefixText = prefixText,
        color = highlightedColor,
        icon = icon,
        contentDescription = contentDescription,
        onClick = { AppModule.eventBus.post(MainActivity.RouteContentItemEvent(item)) },
        modifier = modifier
    )
}

@Composable
private fun RelatedContentItemContent(
    headline: String?,
    prefixText: String,
    color: Color,
    icon: Int,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Merging descendants and setting one contentDescription makes a screen reader announce the
    // row as a single element with the built text instead of the Text's own content.
    Row(
        modifier = modifier
            .clickable(onClick = onClick)
            .semantics(mergeDescendants = true) {
                this.contentDescription = contentDescription
            },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The icon has no description of its own because the row's merged description already
        // names the content type.
        Image(
            painter = painterResource(id = icon),
            null,
            modifier = Modifier
                .size(14.dp, 21.dp)
                .padding(top = 5.dp),
            colorFilter = ColorFilter.tint(color)
        )
        Text(
            text = buildHeadline(headline, prefixText, color),
            style = TextStyles.relatedContentText()
        )
    }
}

@Composable
private fun buildHeadline(headline: String?, prefixText: String, color: Color) = buildAnnotatedString {
    // An empty prefix adds nothing, so the headline starts plain; a prefix P becomes "P / " in the
    // prefix style tinted with the highlight color, followed by the headline.
    if (prefixText.isNotEmpty()) {
        withStyle(TextStyles.relatedContentTextPrefix().copy(color = color).toSpanStyle()) {
            append("$prefixText / ")
        }
    }
    headline?.let { append(it) }
}

@Composable
private fun getContentDescription(item: ContentItem, prefixText: String): String {
    val audioOrVideoDescription = if (item is Story && item.subType == Story.SubType.LIVE) {
        stringResource(id = R.string.accessibility_label_live_video)
    } else {
        item.getAccessibilityType()
    }

    // With an empty prefix, type and headline are separated by two spaces; with a prefix P the
    // result reads "<type> P, <headline>".
    return "$audioOrVideoDescription ${if (prefixText.isEmpty()) "" else "$prefixText,"} ${item.headline.orEmpty()}"
}

@Composable
private fun getPrefixText(item: ContentItem): String {
    // Branch order matters: the opinion check comes first, so a live or live-blog opinion story
    // shows only the opinion label.
    val prefixText: Int? = when {
        item.opinion == true -> R.string.related_opinion
        item is Story && item.subType == Story.SubType.LIVE -> R.string.related_subtype_live
        item is Story && item.subType == Story.SubType.LIVE_BLOG -> R.string.related_subtype_live_blog
        else -> null
    }

    return prefixText?.let { stringResource(id = it) } ?: ""
}

/**
 * The when covers every SubType with no else, so adding a subtype stops this compiling until it is
 * mapped.
 */
private fun getStoryIcon(story: Story) = when (story.subType) {
    Story.SubType.LIVE -> R.drawable.ic_video_related_content
    Story.SubType.LIVE_BLOG -> R.drawable.ic_story_related_content
    Story.SubType.UNDEFINED -> R.drawable.ic_story_related_content
}

/**
 * A Story defers to its subtype, so live stories get the video icon; any other ContentItem type
 * falls back to the story icon.
 */
private fun getIcon(item: ContentItem): Int = when (item) {
    is Video -> R.drawable.ic_video_related_content
    is Story -> getStoryIcon(item)
    is Slideshow -> R.drawable.ic_slide_show_related_content
    else -> R.drawable.ic_story_related_content
}

/** The related links of a video shown under its tile: one row per related item, in feed order. */
@Composable
fun HeroRelatedContent(video: Video, modifier: Modifier = Modifier) {
    val related = video.relatedContent.orEmpty()
    if (related.isEmpty()) return
    androidx.compose.foundation.layout.Column(modifier = modifier) {
        related.forEach { RelatedContentItem(item = it) }
    }
}
