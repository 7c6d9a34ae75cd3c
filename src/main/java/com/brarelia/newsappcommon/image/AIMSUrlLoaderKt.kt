@file:JvmName("AIMSUrlLoaderKt")

package com.brarelia.newsappcommon.image

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder

/**
 * A Glide request for the AIMS image at url, sized to the view's layout size (or its laid-out size
 * when the layout size is not fixed), smart-cropped.
 */
fun glideAIMSRequest(imageView: ImageView, url: String?): RequestBuilder<Drawable> {
    val width = imageView.layoutParams?.width?.takeIf { it > 0 } ?: imageView.width
    val height = imageView.layoutParams?.height?.takeIf { it > 0 } ?: imageView.height
    return Glide.with(imageView).load(AIMSDataModel(url).buildUrl(width, height, AIMSDataModel.AIMSMode.SMART_T_CROP))
}
