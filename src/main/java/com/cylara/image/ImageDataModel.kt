package com.cylara.image

/**
 * An image URL that can be sized: AIMS URLs get a size-and-mode segment, Cloudinary URLs a
 * transformation; other URLs stay as they are.
 */
class ImageDataModel(val tease: String?) {

    fun buildUrl(
        width: Int,
        height: Int,
        mode: AIMSDataModel.AIMSMode = AIMSDataModel.AIMSMode.SMART_T_CROP,
        cloudinaryCrop: CloudinaryDataModel.CloudinaryCrop = CloudinaryDataModel.CloudinaryCrop.FIT
    ): String {
        val aims = AIMSDataModel(tease)
        val cloudinary = CloudinaryDataModel(tease)
        return when {
            aims.isThisModel() -> aims.buildUrl(width, height, mode)
            cloudinary.isThisModel() -> cloudinary.buildUrl(width, height, cloudinaryCrop)
            else -> tease ?: ""
        }
    }
}
