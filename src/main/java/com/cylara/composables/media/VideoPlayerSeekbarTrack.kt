package com.cylara.composables.media

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

// Intentionally draws nothing.
internal fun DrawScope.drawSeekbarTrack(
    track: Offset,
    trackColor: Color,
) {
}
