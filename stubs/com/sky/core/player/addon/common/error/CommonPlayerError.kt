// Stand-in for the player core's error model (not served by Maven Central).
package com.sky.core.player.addon.common.error

data class CommonPlayerError(
    val errorCode: String,
    val message: String,
    val nativeError: Any? = null,
    val isFatal: Boolean = false,
)
