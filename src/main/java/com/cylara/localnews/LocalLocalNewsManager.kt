/*
 * Provides a LocalNewsManager to composables, defaulting to null until a provider supplies one.
 */
@file:JvmName("LocalNewsManagerKt")

package com.cylara.localnews

import androidx.compose.runtime.staticCompositionLocalOf

val LocalLocalNewsManager = staticCompositionLocalOf<LocalNewsManager?> { null }
