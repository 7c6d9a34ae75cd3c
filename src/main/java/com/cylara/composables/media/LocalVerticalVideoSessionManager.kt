package com.cylara.composables.media

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The mute and captions session of the vertical player that provides it; read by every clip.
 */
val LocalVerticalVideoSessionManager = staticCompositionLocalOf { VerticalVideoSessionManager() }
