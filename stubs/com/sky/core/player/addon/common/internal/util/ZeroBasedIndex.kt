// Stand-in for the player core's index helper (not served by Maven Central): one-based sequence to zero-based index.
package com.sky.core.player.addon.common.internal.util

fun Int.zeroBasedIndex(): Int = this - 1
