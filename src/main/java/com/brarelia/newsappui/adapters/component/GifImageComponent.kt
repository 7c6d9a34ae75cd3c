/*
 * Loads an image URL as an animated GIF into an ImageView through Glide, reusing the parent image
 * component's settings but always passing false for circular cropping. Loading is deferred with
 * post so the view's width and height are read later on the UI thread for building the AIMS URL.
 * Once the GIF is ready it is set on the view and played a single time, and any exception while
 * building the request is reported as nonfatal instead of crashing.
 */
package com.brarelia.newsappui.adapters.component

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.brarelia.newsappcommon.image.AIMSDataModel
import com.brarelia.newsappui.R
import com.brarelia.newsappui.injection.D

class GifImageComponent(imageUrl: String?,
                        placeholder: Int = R.drawable.image_placeholder_primary,
                        fallback: Int = R.drawable.fallback_image,
                        hideIfEmpty: Boolean = false,
                        useAIMS: Boolean = true,
                        val fadeIn: Boolean = true,
                        viewId: Int = R.id.itemview_icon) :
    ImageComponent(imageUrl, placeholder, fallback, hideIfEmpty, useAIMS, false, viewId) {

    override fun onBind(view: ImageView) {
        view.maybeHide(hideIfEmpty && imageUrl.isNullOrEmpty())

        view.post {
            try {
                // Build the request for Glide
                var request = (if (useAIMS) {
                    Glide.with(view.context)
                        .asGif()
                        .load(AIMSDataModel(imageUrl).buildUrl(view.width, view.height, AIMSDataModel.AIMSMode.SMART_T_CROP))
                        .placeholder(placeholder)
                        .error(fallback)
                } else {
                    Glide.with(view.context)
                        .asGif()
                        .load(imageUrl)
                        .placeholder(placeholder)
                        .error(fallback)
                })

                // Make it fade in
                if (fadeIn) {
                    // Cross-fade applies only when fadeIn is true, its default; otherwise the GIF
                    // replaces the placeholder directly.
                    request = request.transition(DrawableTransitionOptions.withCrossFade())
                }

                request
                    .into(object: ImageViewTarget<GifDrawable>(view) {
                        override fun setResource(resource: GifDrawable?) {
                            view.setImageDrawable(resource)
                        }

                        override fun onResourceReady(resource: GifDrawable, glideAnimation: Transition<in GifDrawable>?) {
                            super.onResourceReady(resource, glideAnimation)
                            // A loop count of 1 makes the animation play once and then stop rather
                            // than repeat.
                            resource?.setLoopCount(1)
                            resource?.start()
                        }
                    })
            } catch (ex: Exception) {
                D.I().crashManager.reportNonfatal(ex, "GifImageComponent:onBind")
            }
        }
    }

}
