package com.cylara.image

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.cylara.R

/**
 * An image view that loads a URL, sized for the view with the AIMS mode and Cloudinary crop of its
 * attributes (aimsMode, cloudinaryCrop).
 */
open class NBCImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    var aimsMode: AIMSDataModel.AIMSMode = AIMSDataModel.AIMSMode.SMART_T_CROP
    var cloudinaryCrop: CloudinaryDataModel.CloudinaryCrop = CloudinaryDataModel.CloudinaryCrop.FIT

    init {
        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.NBCImageView)
            aimsMode = AIMSDataModel.AIMSMode.values().getOrElse(a.getInt(R.styleable.NBCImageView_aimsMode, -1)) { aimsMode }
            cloudinaryCrop = CloudinaryDataModel.CloudinaryCrop.values().getOrElse(a.getInt(R.styleable.NBCImageView_cloudinaryCrop, -1)) { cloudinaryCrop }
            a.recycle()
        }
    }

    /**
     * Loads [url] (cropped to a circle when [isCircle]), showing [placeholder] while loading and
     * [fallback] for a null url.
     */
    fun setImage(url: String?, isCircle: Boolean = false, @DrawableRes placeholder: Int? = null, @DrawableRes fallback: Int? = null) {
        glideRequest(this, url, placeholder, fallback, if (isCircle) CircleBitmapTransform() else null).into(this)
    }

    fun setImageUri(uri: String?) = setImage(uri)
}
