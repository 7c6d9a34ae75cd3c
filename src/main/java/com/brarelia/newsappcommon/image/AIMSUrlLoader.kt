package com.brarelia.newsappcommon.image

import android.content.Context
import android.widget.ImageView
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
