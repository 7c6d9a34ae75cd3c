package com.brarelia.newsappcommon.image

import com.bumptech.glide.load.resource.drawable.GlideDrawable

/**
 * The result of an image preload: the drawable on success, or the error that caused the failure.
 */
sealed class PreloadResult {
    class Success(private val drawable: GlideDrawable) : PreloadResult()
    class Failure(private val error: Throwable) : PreloadResult()
}
