/*
 * Binds a related-content row: it shows the headline, picks an icon by content type, tints it with
 * a highlight color chosen by whether the item is an opinion piece, and toggles the opinion badge
 * on the same flag.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.cylara.R
import com.cylara.image.NBCImageView
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Slideshow
import com.cylara.model.structures.Story
import com.cylara.model.structures.Video
import com.cylara.utils.ColorUtils

import java.util.Locale

open class RelatedContentView : ConstraintLayout {
    /**
     * Only the XML-inflation constructor exists, so the view is meant to come from a layout.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    open fun bind(contentItem: ContentItem) {
        // The label is upper-cased with Locale.US before matching the string resource exactly; a
        // null label is never an opinion.
        val isOpinion = contentItem.label?.uppercase(Locale.US) == context.getString(R.string.opinion_text)
        val colorId = ColorUtils.getHighlightedColor(isOpinion)
        findViewById<AppCompatTextView>(R.id.title_text).text = contentItem.headline
        findViewById<NBCImageView>(R.id.icon_image).setImageResource(contentItem.getIcon())
        findViewById<NBCImageView>(R.id.icon_image).setColorFilter(ContextCompat.getColor(context, colorId))
        findViewById<AppCompatTextView>(R.id.opinion_text).setGone(!isOpinion)
    }

    /**
     * Story and any other content type share the bullet icon.
     */
    private fun ContentItem.getIcon(): Int {
        return when {
            this is Video -> R.drawable.ic_video_related_content
            this is Story -> R.drawable.ic_bullet
            this is Slideshow -> R.drawable.ic_slide_show_related_content
            else -> R.drawable.ic_bullet
        }
    }
}
