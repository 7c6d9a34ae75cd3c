package com.brarelia.newsappui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import com.brarelia.newsappcommon.R

/**
 * An ImageView that modifies its measured dimensions to force the image to keep a specific aspect ratio,
 * maintaining the measured width and altering the height to satisfy the aspect ratio.
 */
class AspectRatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ImageView(context, attrs, defStyle) {
    /**
     * The aspect ratio to enforce (width / height), set via xml layout attributes or [setImageAspectRatio].
     */
    private var aspectRatio: Float = 1f

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, 0, 0)
        // Both ratio parts default to 1, so a missing attribute gives a square view.
        val targetWidth = attributes.getInt(R.styleable.AspectRatioImageView_ratioWidth, 1)
        val targetHeight = attributes.getInt(R.styleable.AspectRatioImageView_ratioHeight, 1)
        setImageAspectRatio(targetWidth, targetHeight)
        attributes.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measure first so measuredWidth reflects the width spec; the measured height is then
        // replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth
        // The height comes from the width, e.g. width 300 at 16:9 gives 300 / 1.777 = 168.75,
        // truncated to 168.
        setMeasuredDimension(width, (width / aspectRatio).toInt())
    }

    fun setImageAspectRatio(targetWidth: Int, targetHeight: Int) {
        // Float division, so 16 and 9 give 1.777 rather than the integer 1.
        aspectRatio = targetWidth.toFloat() / targetHeight.toFloat()
        // The ratio is negative only when exactly one side is negative.
        if (aspectRatio < 0) {
            throw IllegalArgumentException("Aspect ratio must be >= 0")
        }
    }
}
