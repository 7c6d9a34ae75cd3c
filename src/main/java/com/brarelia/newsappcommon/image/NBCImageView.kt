/*
 * ImageView that holds AIMS size and crop settings read from XML attributes. AIMSUrlLoader reads
 * these fields when this view is the target.
 */
package com.brarelia.newsappcommon.image

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.brarelia.newsappcommon.R

class NBCImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ImageView(context, attrs, defStyleAttr) {
    /**
     * Zero for either dimension means it is not fixed, and AIMSUrlLoader then uses the size Glide
     * asks for.
     */
    var aimsWidth:  Int = 0
    var aimsHeight: Int = 0
    var aimsMode                = AIMSDataModel.AIMSMode.SMART_T_CROP

    init {
        if (attrs != null) {
            val params = context.obtainStyledAttributes(attrs,
                    R.styleable.NBCImageView, defStyleAttr, 0)

            aimsWidth     = params.getDimensionPixelSize(R.styleable.NBCImageView_aimsWidth, 0)
            aimsHeight    = params.getDimensionPixelSize(R.styleable.NBCImageView_aimsHeight, 0)
            // The XML integer is used as an index into values(), so it is an ordinal (0 for BOX),
            // not the mode's value. Any number outside 0..4 throws.
            aimsMode      = AIMSDataModel.AIMSMode.values()[(params.getInt(R.styleable.NBCImageView_aimsMode,
                    AIMSDataModel.AIMSMode.SMART_T_CROP.ordinal))]
            params.recycle()
        }
    }
}
