// Stand-in for the player core's timed metadata (ID3 frames of a segment) (not served by Maven Central).
package com.sky.core.player.addon.common.playout

class CommonTimedMetaData(private val values: Map<String, String>) {
    fun getString(key: String): String? = values[key]
}
