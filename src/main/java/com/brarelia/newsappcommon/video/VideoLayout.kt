/*
 * Sizes a frame to a 16:9 box from its measured width unless the parent fixes its height exactly,
 * using the full display height in landscape. It then re-measures every child with at-most specs
 * bounded by the final size.
 */
package com.brarelia.newsappcommon.video

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.brarelia.newsappcommon.instrumentation.NBCLog

class VideoLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    private val sixteenNineRatio = 9.0f / 16.0f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Skip this if the height is required to be a *precise*
        // dimension.
        if (View.MeasureSpec.EXACTLY != View.MeasureSpec.getMode(heightMeasureSpec)) {
            NBCLog.d("VideoLayout", "OnMeasure, base size $measuredWidth x $measuredHeight")
            val baseWidth = measuredWidth
            // For example, a width of 1080 gives 1080 × 0.5625 = 607.5, truncated to 607.
            var baseHeight = (baseWidth * sixteenNineRatio).toInt()

            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                // fill the full screen height
                baseHeight = context.resources.displayMetrics.heightPixels
            }

            setMeasuredDimension(baseWidth, baseHeight)
        }

        // call measure on all children
        // setting the available space to that of this layout.
        val childCount = childCount
        // Counting down from childCount and subtracting visits indices in ascending order: with 3
        // children, it = 3, 2, 1 gives indices 0, 1, 2.
        childCount.downTo(1)
                .map { getChildAt(childCount - it) }
                .forEach {
                    it.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST))
                }

    }
}
