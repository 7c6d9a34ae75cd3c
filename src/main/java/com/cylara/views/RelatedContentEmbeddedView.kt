package com.cylara.views

import android.content.Context
import android.util.AttributeSet

/**
 * The single related item embedded in a tile.
 */
class RelatedContentEmbeddedView(context: Context, attributeSet: AttributeSet) : RelatedContentView(context, attributeSet)
