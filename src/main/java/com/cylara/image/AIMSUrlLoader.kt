/*
 * Maps an AIMSDataModel to a request URL for Glide. Width, height and mode default to Glide's
 * target size and SMART_T_CROP, and an NBCImageView can override them.
 */
package com.cylara.image

import android.widget.ImageView

import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader

class AIMSUrlLoader(private val imageView: ImageView) : BaseGlideUrlLoader<AIMSDataModel>(imageView.context) {
    override fun getUrl(model: AIMSDataModel?, width: Int, height: Int): String? {
        var aimsMode = (AIMSDataModel.AIMSMode.SMART_T_CROP)
        var aimsWidth  = 0
        var aimsHeigth = 0
        if (imageView is NBCImageView) {
             aimsWidth = imageView.aimsWidth
             aimsHeigth =imageView.aimsHeight
            aimsMode = imageView.aimsMode
        }
        // Each dimension is replaced only when its override is positive. For example, overrides of
        // 0×300 on a 640×480 target call buildUrl(640, 300, mode). A null model yields a null URL.
        return model?.buildUrl(if (aimsWidth > 0) aimsWidth else width, if (aimsHeigth > 0) aimsHeigth else height, aimsMode)
    }
}
