/*
 * Adds String.fmt, which formats through String.format with the default locale, as in "%d
 * ms".fmt(5) giving "5 ms".
 */
@file:JvmName("FormattingJvm")

package com.sky.core.player.addon.common.internal.util

internal fun String.fmt(vararg args: Any?) = String.format(this, *args)
