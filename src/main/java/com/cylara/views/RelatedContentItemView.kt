package com.cylara.views

import android.content.Context
import android.util.AttributeSet

/**
 * One row of the related-content grid under a story tile.
 */
class RelatedContentItemView(context: Context, attributeSet: AttributeSet) : RelatedContentView(context, attributeSet)
