/*
 * Loads an image URL into an ImageView with Glide, either through the AIMS request helper or
 * directly, optionally cropped to a circle. The request is built inside post, later on the UI
 * thread, and any exception is reported as nonfatal rather than thrown. Unbinding clears the Glide
 * request on the view so a recycled view does not receive a late image.
 */
package com.brarelia.newsappui.adapters.component

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.brarelia.newsappcommon.image.CircleBitmapTransform
import com.brarelia.newsappcommon.image.glideAIMSRequest
import com.brarelia.newsappui.R
import com.brarelia.newsappui.injection.D

open class ImageComponent(protected val imageUrl: String?,
                          protected val placeholder: Int = R.drawable.image_placeholder_primary,
                          protected val fallback: Int = R.drawable.fallback_image,
                          protected val hideIfEmpty: Boolean = false,
                          protected val useAIMS: Boolean = true,
                          protected val makeCircular: Boolean = false,
                          viewId: Int = R.id.itemview_icon) :
    Component<ImageView>(viewId, ImageView::class.java) {

    override fun onBind(view: ImageView) {
        // A null or empty URL makes maybeHide receive true only when hideIfEmpty is set; the
        // request below is still built either way.
        view.maybeHide(hideIfEmpty && imageUrl.isNullOrEmpty())

        view.post {
            try {
                // Build the request for Glide
                val request = (if (useAIMS) {
                    glideAIMSRequest(view, imageUrl)
                        .dontTransform()
                        .placeholder(placeholder)
                        .error(fallback)
                } else {
                    Glide.with(view.context)
                        .load(imageUrl)
                        .dontTransform()
                        .placeholder(placeholder)
                        .error(fallback)
                })

                // dontTransform drops the default transformations, so the circular crop is the
                // only transform added, and only when makeCircular is true.
                if (makeCircular) {
                    request
                        .transform(CircleBitmapTransform(view.context))
                        .into(view)
                } else {
                    request.into(view)
                }
            } catch (ex: Exception) {
                D.I().crashManager.reportNonfatal(ex, "ImageComponent:onBind")
            }
        }
    }

    override fun onUnbind(view: ImageView) {
        Glide.with(view).clear(view)
    }

}
