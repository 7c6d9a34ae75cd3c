/*
 * Builds Glide requests for an ImageView. The first load goes through ImageDataModel with the view
 * attached as an option; on failure, a second load uses the raw URL string into the same view.
 * Both loads share the placeholder, fallback and transform from createRequestOptions, and both
 * disable Glide's default transformations and animations.
 */
package com.cylara.image

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

fun glideRequest(view: ImageView, imageUrl: String?, placeholder: Int?, fallback: Int?, transform: BitmapTransformation?): RequestBuilder<Drawable> {
    // Attaches the target view under the NBCImageUrlLoader.IMAGE_VIEW option key, so any component
    // reading that option can reach it.
    val options = createRequestOptions(placeholder = placeholder,
                                       fallback = fallback,
                                       transform = transform)
        .set(NBCImageUrlLoader.IMAGE_VIEW, view)

    return Glide.with(view.context)
        .load(ImageDataModel(imageUrl))
        .dontTransform()
        .dontAnimate()
        .apply(options)
        .listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?, model: Any?,
                target: Target<Drawable>, isFirstResource: Boolean
            ): Boolean {
                e?.printStackTrace()

                with(view) {
                    // Posting queues the retry on the view's message queue, so it starts after
                    // this failure callback returns rather than inside Glide's callback.
                    post {
                        val options = createRequestOptions(
                            placeholder = placeholder,
                            fallback = fallback,
                            transform = transform
                        )

                        // The retry loads the plain string and has no listener, so a second
                        // failure is not retried again.
                        Glide.with(context)
                            .load(imageUrl)
                            .dontTransform()
                            .dontAnimate()
                            .apply(
                                options
                            )

                            .into(this)
                    }
                }
                // Returning false lets Glide continue its normal failure handling for the first
                // request.
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide set the resource on the target as usual.
                return false
            }
        })
}

fun createRequestOptions(placeholder: Int?, fallback: Int?, transform: BitmapTransformation?): RequestOptions {
    val options = RequestOptions()
    // A null argument leaves Glide's default for that option in place.
    placeholder?.let { options.placeholder(it) }
    transform?.let {options.transform(it)}
    fallback?.let {options.fallback(it)}
    return options
}
