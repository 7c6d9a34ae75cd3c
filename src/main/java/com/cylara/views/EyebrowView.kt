package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import com.cylara.R

/**
 * The eyebrow over a tile: a content-type icon and a short text (duration, "LIVE", photo count).
 */
class EyebrowView(context: Context, attrs: AttributeSet? = null) : BaseEyebrowView(context, attrs, R.layout.eyebrow)
