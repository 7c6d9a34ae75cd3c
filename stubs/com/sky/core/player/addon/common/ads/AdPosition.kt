// Stand-in for the player core's ad position (not served by Maven Central): index, count and roll type.
package com.sky.core.player.addon.common.ads

data class AdPosition(val sequence: Int, val size: Int, val type: AdPositionType)
