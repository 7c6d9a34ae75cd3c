/*
 * Glide transformation that returns the source bitmap cut to a circle by getCircleCroppedBitmap.
 * It ignores the pool and the requested size. All instances count as equal.
 */
package com.brarelia.newsappcommon.image

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transform to crop image bitmaps into circles.
 */
class CircleBitmapTransform(context: Context) : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap? {
        return getCircleCroppedBitmap(toTransform)
    }

    /**
     * The digest and hashCode use the same fixed string, so any two instances share cached
     * results.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("com.brarelia.newsappcommon.image.CicleTransform".toByteArray())
    }

    override fun equals(other: Any?) = other is CircleBitmapTransform

    override fun hashCode() = "com.brarelia.newsappcommon.image.CicleTransform".hashCode()
}
