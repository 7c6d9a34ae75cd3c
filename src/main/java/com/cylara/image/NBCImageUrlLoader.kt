package com.cylara.image

import android.widget.ImageView
import com.bumptech.glide.load.Option
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import java.io.InputStream

/**
 * Glide loader of [ImageDataModel]: sizes the URL to the target size, with the AIMS mode and crop of
 * the NBCImageView given under [IMAGE_VIEW].
 */
class NBCImageUrlLoader(concreteLoader: ModelLoader<GlideUrl, InputStream>) : BaseGlideUrlLoader<ImageDataModel>(concreteLoader) {

    companion object {
        val IMAGE_VIEW: Option<ImageView> = Option.memory("com.cylara.image.NBCImageUrlLoader.IMAGE_VIEW")
    }

    override fun getUrl(model: ImageDataModel, width: Int, height: Int, options: Options): String {
        val view = options.get(IMAGE_VIEW) as? NBCImageView
        return if (view != null) model.buildUrl(width, height, view.aimsMode, view.cloudinaryCrop) else model.buildUrl(width, height)
    }

    override fun handles(model: ImageDataModel) = !model.tease.isNullOrEmpty()

    /** Builds the loader over the registry's GlideUrl loader. */
    class Factory : ModelLoaderFactory<ImageDataModel, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory) =
            NBCImageUrlLoader(multiFactory.build(GlideUrl::class.java, InputStream::class.java))

        override fun teardown() {}
    }
}
