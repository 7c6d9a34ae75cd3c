/*
 * Gives the actual isApple for this platform, which always returns false.
 */
package com.sky.core.player.sdk.addon.conviva.di

internal actual fun isApple(): Boolean = false
