/*
 * A Glide transformation that crops bitmaps to circles by delegating to getCircleCroppedBitmap,
 * ignoring the pool and the requested output size. Its identity comes from a package-qualified ID
 * string, so equality, hash code and disk-cache key all agree.
 */
package com.cylara.image

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.cylara.injection.AppModule
import java.security.MessageDigest

class CircleBitmapTransform : BitmapTransformation() {

    private val ID = AppModule.context.packageName + ".CircleTransform"
    private val ID_BYTES = ID.toByteArray()

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ) =
        getCircleCroppedBitmap(toTransform)

    /**
     * All instances are equal, which matches hashCode being derived from the same ID.
     */
    override fun equals(other: Any?) = other is CircleBitmapTransform

    override fun hashCode(): Int {
        return ID.hashCode()
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }
}
