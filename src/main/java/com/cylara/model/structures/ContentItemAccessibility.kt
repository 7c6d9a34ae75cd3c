package com.cylara.model.structures

import com.cylara.R
import com.cylara.injection.AppModule

/**
 * The screen-reader label of the item's kind (story, video, live video, slideshow), outside
 * Compose; other kinds give an empty string.
 */
fun ContentItem.getAccessibilityType(): String {
    val resId = when (this) {
        is LiveVideo -> R.string.accessibility_label_live_video
        is Story -> R.string.accessibility_label_story
        is Video -> R.string.accessibility_label_video
        is Slideshow -> R.string.accessibility_label_slideshow
        else -> return ""
    }
    return AppModule.context.getString(resId)
}
