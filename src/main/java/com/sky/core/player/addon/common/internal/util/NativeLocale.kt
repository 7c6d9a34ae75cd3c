/*
 * Pairs each enum constant with a java.util.Locale; only EN_US maps to Locale.US.
 */
package com.sky.core.player.addon.common.internal.util

import java.util.Locale

internal enum class NativeLocale(val locale: Locale) {
    EN_US(Locale.US)
}
