/*
 * Outcome of preloading an image: the loaded drawable, or the error that stopped it.
 */
package com.brarelia.newsappcommon.image

import android.graphics.drawable.Drawable

sealed class PreloadResult {
    class Success(val drawable: Drawable) : PreloadResult()
    class Failure(val error: Throwable) : PreloadResult()
}
