package com.brarelia.newsappcommon.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader

/**
 * GlideUrl loader that converts the NBC AIMS data model object into a URL.
 */
class AIMSUrlLoader : BaseGlideUrlLoader<AIMSDataModel> {
    private val imageView: ImageView?

    constructor(context: Context) : super(HttpGlideUrlLoader()) {
        imageView = null
    }

    /**
     * Only this constructor lets the per-view AIMS size and mode take effect.
     */
    constructor(imageView: ImageView) : super(HttpGlideUrlLoader()) {
        this.imageView = imageView
    }

    /**
     * Sizes set on an NBCImageView override Glide's requested size. A zero width or height falls
     * back to Glide's value. Returns null for a null model.
     */
    override fun handles(model: AIMSDataModel) = true

    public override fun getUrl(model: AIMSDataModel?, width: Int, height: Int, options: Options?): String? {
        var aimsWidth = 0
        var aimsHeight = 0
        var aimsMode = AIMSDataModel.AIMSMode.SMART_T_CROP

        if (this.imageView is NBCImageView) {
            aimsWidth = this.imageView.aimsWidth
            aimsHeight = this.imageView.aimsHeight
            aimsMode = this.imageView.aimsMode
        }

        val url: String?
        if (model != null) {
            url = model.buildUrl(
                    if (aimsWidth > 0) aimsWidth else width,
                    if (aimsHeight > 0) aimsHeight else height,
                    aimsMode)
        } else {
            url = null
        }

        return url
    }
}

/**
 * A Glide request for the AIMS image at url, sized to the view's layout size (or its laid-out size
 * when the layout size is not fixed), smart-cropped.
 */
fun glideAIMSRequest(imageView: ImageView, url: String?): RequestBuilder<Drawable> {
    val width = imageView.layoutParams?.width?.takeIf { it > 0 } ?: imageView.width
    val height = imageView.layoutParams?.height?.takeIf { it > 0 } ?: imageView.height
    return Glide.with(imageView).load(AIMSDataModel(url).buildUrl(width, height, AIMSDataModel.AIMSMode.SMART_T_CROP))
}
