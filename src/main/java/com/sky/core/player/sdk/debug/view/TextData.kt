/*
 * Holds one prepared text draw: string, baseline position and paint.
 */
package com.sky.core.player.sdk.debug.view

import android.text.TextPaint

internal data class TextData(
        val text: String,
        val x: Float,
        val y: Float,
        val paint: TextPaint
)
