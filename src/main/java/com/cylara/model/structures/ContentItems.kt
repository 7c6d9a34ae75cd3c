/*
 * Extension helpers for content items: a localized accessibility label for each item type, and
 * removal of vertical videos gated by a feature flag.
 */
package com.cylara.model.structures

import com.cylara.R
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.injection.AppModule
import com.cylara.instrumentation.logAndGetFeatureValue

val ContentItem.accessibilityType: String
    get() {
        return AppModule.context.getString(
            when (this) {
                is LiveVideo -> R.string.accessibility_label_live_video
                is Story -> R.string.accessibility_label_story
                is Video -> R.string.accessibility_label_video
                is Slideshow -> R.string.accessibility_label_slideshow
                else -> return ""
            }
        ) ?: ""
    }

/**
 * With the verticalVideo flag on, the list passes unchanged; otherwise Videos whose isVertical is
 * true are dropped, and a null isVertical keeps them.
 */
fun filterOutVerticalVideos(items: List<ContentItem>?): List<ContentItem>? =
    if (ConfigManager.logAndGetFeatureValue(Features.verticalVideo)) items else
        items?.filter { it !is Video || it.isVertical != true }

/**
 * Single-item form: gives null for a vertical Video when the flag is off.
 */
fun filterOutVerticalVideo(item: ContentItem?): ContentItem? =
    if (ConfigManager.logAndGetFeatureValue(Features.verticalVideo)) item else
        item.takeUnless { it is Video && it.isVertical == true }

/**
 * The image to show: for square tiles the 1x1 alternate tease, else the image URL; the tease when
 * neither is set.
 */
fun ContentItem.getImageUrl(isSquare: Boolean): String? =
    (if (isSquare) alternateTeases?.aspect1x1 else imageURL?.url) ?: tease
