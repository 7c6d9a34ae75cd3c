/*
 * Builds a square bitmap as wide as the source's shorter side and paints one anti-aliased circle
 * into it, filled from the source through a shader.
 */
package com.brarelia.newsappcommon.image

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader

/**
 * The largest centred circle of [source], transparent outside.
 */
fun getCircleCroppedBitmap(source: Bitmap): Bitmap {
    val size = minOf(source.width, source.height)
    val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
            // Shifts the source so its centre square lines up with the output: a 400x300 source
            // gives size 300 and a shift of -50, 0.
            setLocalMatrix(android.graphics.Matrix().apply { setTranslate(-(source.width - size) / 2f, -(source.height - size) / 2f) })
        }
    }
    Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint)
    return output
}
