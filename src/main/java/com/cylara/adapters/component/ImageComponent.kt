package com.cylara.adapters.component

import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cylara.R

/**
 * Loads the image at [imageURL] into the row's ImageView ([imageViewId]), showing [placeholder]
 * while loading and [error] when there is no image or it fails; optionally cropped to a square or a
 * circle, framed by [outlineDrawable], and tappable ([onClick]). [linkLayout] and [breakIt] describe
 * how the tile is laid out around the image (no other layout: 0 / false).
 */
class ImageComponent(
    private val imageURL: String?,
    @DrawableRes private val placeholder: Int,
    @DrawableRes private val error: Int,
    private val isSquareImage: Boolean = false,
    private val isCircleImage: Boolean = false,
    @DrawableRes private val outlineDrawable: Int = 0,
    val linkLayout: Int = 0,
    val breakIt: Boolean = false,
    @IdRes imageViewId: Int = R.id.itemview_icon,
    val zoomable: Boolean = false,
    private val onClick: (() -> Unit)? = null
) : Component<ImageView>(imageViewId, ImageView::class.java) {

    override fun onBind(view: ImageView) {
        var options = RequestOptions().placeholder(placeholder).error(error)
        options = when {
            isCircleImage -> options.circleCrop()
            isSquareImage -> options.centerCrop()
            else -> options
        }
        if (outlineDrawable != 0) view.setBackgroundResource(outlineDrawable)
        Glide.with(view).load(imageURL).apply(options).into(view)
        view.setOnClickListener(onClick?.let { click -> { _ -> click() } })
    }

    override fun onUnbind(view: ImageView) {
        view.setOnClickListener(null)
    }
}
