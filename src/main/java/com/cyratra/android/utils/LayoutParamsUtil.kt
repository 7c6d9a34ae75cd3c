/*
 * Builds layout params with match_parent width and wrap_content height, typed for the given parent
 * container so a child added to it keeps the parent's own params class.
 */
package com.cyratra.android.utils

import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

internal object LayoutParamsUtil {
    @JvmStatic
    fun createWrapContentLayoutParamsBasedOnParentView(parentView: ViewParent): ViewGroup.LayoutParams {
        // Subclasses match their base type, so a ScrollView, being a FrameLayout, gets FrameLayout
        // params, and any other parent, including a non-ViewGroup ViewParent, gets plain ViewGroup
        // params.
        return when (parentView) {
            is LinearLayout -> LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            is FrameLayout -> FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
            )
            is RelativeLayout -> RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            else -> ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }
}
