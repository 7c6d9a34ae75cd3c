/*
 * Composable helpers that turn a ContentItem into screen-reader and display text. One maps the
 * item's concrete type to a localized accessibility label. The other builds an annotated byline
 * from the author and a relative date, each in its own color resource.
 */
package com.cylara.composables

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString

import com.cylara.R
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.LiveVideo
import com.cylara.model.structures.Slideshow
import com.cylara.model.structures.Story
import com.cylara.model.structures.Video
import com.cylara.utils.DateUtils

@Composable
fun ContentItem.getAccessibilityType(): String {
    // Only these four subtypes get a label. Any other ContentItem gets a null resource and yields
    // an empty string.
    @StringRes val resId = when (this) {
        is LiveVideo -> R.string.accessibility_label_live_video
        is Story -> R.string.accessibility_label_story
        is Video -> R.string.accessibility_label_video
        is Slideshow -> R.string.accessibility_label_slideshow
        else -> null
    }
    return resId?.let { stringResource(it) } ?: ""
}

@Composable
fun buildPublisherSpan(item: ContentItem): AnnotatedString = buildAnnotatedString {
    // A null author adds nothing. The try/finally pairs each pushStyle with its pop, so the style
    // stack stays balanced even if append throws.
    item.author?.let {
        val index = pushStyle(SpanStyle(colorResource(R.color.publisher_span_author)))
        try {
            append(it)
        } finally {
            pop(index)
        }
    }

    // A null showTimestamp counts as false. The separator goes in only when author text was
    // already appended, giving author, " / ", then the date.
    if (item.showTimestamp == true) {
        if (toAnnotatedString().isNotEmpty()) {
            append(" / ")
        }
        val relativeDate = DateUtils.getRelativeDateString(
            item.published,
            item.isUpdated,
            updated = stringResource(R.string.updated)
        )
        val index = pushStyle(SpanStyle(colorResource(R.color.publisher_span_timestamp)))
        try {
            append(relativeDate)
        } finally {
            pop(index)
        }
    }
}
