package com.cylara.views

import android.graphics.Typeface
import com.cylara.R
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.LiveVideo
import com.cylara.model.structures.Slideshow
import com.cylara.model.structures.Video

/**
 * What an eyebrow shows for an item: the text (a video's duration, "LIVE" for live video), the
 * content-type icon and the colors (resource ids) of the style.
 */
class EyebrowDataProvider(val item: ContentItem, style: MediaEyebrowStyle = MediaEyebrowStyle.DEFAULT) {

    enum class MediaEyebrowStyle { RED, HIGHLIGHT, DEFAULT }

    class TextStyle(
        val color: Int? = null,
        val backgroundColor: Int? = null,
        val typeface: Typeface? = null,
        val textSize: Int? = null
    )

    class Builder(private val item: ContentItem) {
        private var style = MediaEyebrowStyle.DEFAULT

        fun setEyebrowStyle(style: MediaEyebrowStyle) = apply { this.style = style }

        fun build() = EyebrowDataProvider(item, style)
    }

    val eyebrowText: String = when {
        item is LiveVideo || (item as? Video)?.isLive() == true -> "LIVE"
        item is Video -> item.duration.orEmpty()
        else -> ""
    }

    val text: String
        get() = eyebrowText

    val iconResource: Int? = when (item) {
        is Video -> R.drawable.ic_video_related_content
        is Slideshow -> R.drawable.gallery
        else -> null
    }

    val iconColorResource: Int? = if (style == MediaEyebrowStyle.DEFAULT) R.color.eyebrow_icon_bg else R.color.eyebrow_icon_bg_highlighted

    val contentDescriptionPrefixResource: Int? = when (item) {
        is LiveVideo -> R.string.accessibility_label_live_video
        is Video -> R.string.accessibility_label_video
        is Slideshow -> R.string.accessibility_label_slideshow
        else -> null
    }

    val textStyle: TextStyle = when (style) {
        MediaEyebrowStyle.DEFAULT -> TextStyle(R.color.eyebrow_text_fg)
        else -> TextStyle(R.color.eyebrow_text_fg_highlighted, R.color.eyebrow_text_bg_highlighted)
    }
}

/**
 * The eyebrow of an item shown with its eyebrow (showEyebrow), or of any video or slideshow; null
 * when it has none. Live items get the red style, breaking ones the highlighted style. [isLarge]
 * tiles also show the eyebrow of other items.
 */
fun getEyebrowDataProvider(item: ContentItem, isLarge: Boolean = false): EyebrowDataProvider? {
    if (item.showEyebrow == false || (!isLarge && item !is Video && item !is Slideshow && item.showEyebrow != true)) return null
    val style = when {
        item is LiveVideo || (item as? Video)?.isLive() == true -> EyebrowDataProvider.MediaEyebrowStyle.RED
        item.shouldBeHighlighted() -> EyebrowDataProvider.MediaEyebrowStyle.HIGHLIGHT
        else -> EyebrowDataProvider.MediaEyebrowStyle.DEFAULT
    }
    return EyebrowDataProvider(item, style)
}
