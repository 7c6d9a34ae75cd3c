package com.brarelia.newsappui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.brarelia.newsappui.R

/**
 * A FrameLayout with the ability to set a maximum height.  This is useful in cases where sub-components may
 * grow indefinitely, but growth needs to be limited to some max value.
 */
class MaxHeightFrameLayout @JvmOverloads constructor(context: Context,
                                                     attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /** The desired maximum height of the layout.  Can be modified with [setHeightLimitPx].  */
    var heightLimitPx = Int.MAX_VALUE

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightFrameLayout, defStyleAttr, 0)
            // Converted to pixels. Without the attribute, the layout stays unconstrained.
            heightLimitPx = a.getDimensionPixelSize(R.styleable.MaxHeightFrameLayout_maxHeight, Integer.MAX_VALUE)
            a.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (heightLimitPx < Integer.MAX_VALUE) {
            // If a max height is set on this layout, we configure the measure spec to treat the value
            // as the desired maximum height.
            val maxSpecHeight = View.MeasureSpec.makeMeasureSpec(heightLimitPx, View.MeasureSpec.AT_MOST)
            // The AT_MOST spec replaces the parent's height spec. With a limit of 400, the height
            // is at most 400px even if the parent offered more.
            super.onMeasure(widthMeasureSpec, maxSpecHeight)
        } else {
            // By default max height is set to be max int value, in which case we fall back to default behavior.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    fun getContentLayout(): ViewGroup {
        // A child with id content that is a ViewGroup must exist, or this cast throws.
        return findViewById<View>(R.id.content) as ViewGroup
    }
}
