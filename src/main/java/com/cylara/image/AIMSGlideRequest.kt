/*
 * Starts a Glide request for this ImageView that turns the URL into an AIMSDataModel and resolves
 * it through AIMSUrlLoader. Placeholder, fallback and transform are applied only when given. If
 * the load fails, a second plain Glide load of the raw URL, with the same options, targets the
 * same view. The builder is returned without being started, so the caller must still call into().
 */
@file:JvmName("AIMSUrlLoaderKt")

package com.cylara.image

import android.support.annotation.DrawableRes
import android.widget.ImageView

import com.bumptech.glide.DrawableRequestBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

fun ImageView.glideAIMSRequest(imageUrl: String?, @DrawableRes placeholder: Int? = null, @DrawableRes fallback: Int? = null, transform: BitmapTransformation? = null): DrawableRequestBuilder<AIMSDataModel> {
    val view = this

    val requestBuilder = Glide.with(this.context).using(AIMSUrlLoader(this))
            .load(AIMSDataModel(imageUrl = imageUrl))
            .dontTransform()
            .dontAnimate()
    placeholder?.let {
        requestBuilder.placeholder(it)
    }
    transform?.let { requestBuilder.transform(it) }
    fallback?.let {
        requestBuilder.fallback(it)
    }
    requestBuilder.listener(object : com.bumptech.glide.request.RequestListener<AIMSDataModel, com.bumptech.glide.load.resource.drawable.GlideDrawable> {
        override fun onException(e: Exception?, model: AIMSDataModel?, target: com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable>?, isFirstEvent: Boolean): Boolean {
            e?.printStackTrace()
            // Queues the retry on the view's message queue, so the new load starts after this
            // failure callback returns rather than inside it.
            view.post {
                val fallbackBuilder = Glide.with(view.context)
                        .load(imageUrl)
                        .dontTransform()
                        .dontAnimate()
                placeholder?.let { fallbackBuilder.placeholder(it) }
                fallback?.let { fallbackBuilder.fallback(it)}
                transform?.let { fallbackBuilder.transform(it) }
                fallbackBuilder.into(view)
            }
            // Returning false lets Glide also run its normal failure handling on the target.
            return false
        }

        override fun onResourceReady(drawable: com.bumptech.glide.load.resource.drawable.GlideDrawable?, model: AIMSDataModel?, target: com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable>?, isFromCache: Boolean, isFirstResource: Boolean): Boolean {
            // Returning false lets the target show the drawable as usual.
            return false
        }
    })
    return requestBuilder
}
