package com.cylara.views

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A copy of [params] of the same kind (margins and the kind's own rules kept), which the caller can
 * edit and set back to make the view lay out again; null for null params.
 */
fun copy(params: ViewGroup.LayoutParams?): ViewGroup.LayoutParams? = when (params) {
    null -> null
    is ConstraintLayout.LayoutParams -> ConstraintLayout.LayoutParams(params)
    is FrameLayout.LayoutParams -> FrameLayout.LayoutParams(params)
    is LinearLayout.LayoutParams -> LinearLayout.LayoutParams(params)
    is ViewGroup.MarginLayoutParams -> ViewGroup.MarginLayoutParams(params)
    else -> ViewGroup.LayoutParams(params)
}

@JvmName("copyOf")
fun ViewGroup.LayoutParams?.copy(): ViewGroup.LayoutParams? = copy(this)
