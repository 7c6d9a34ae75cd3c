// Stand-in for the player core's ad break model (not served by Maven Central): what the add-ons build and read.
package com.sky.core.player.addon.common.ads

sealed class AdBreakData {
    abstract val identifier: String
    abstract val ads: List<AdData>
    abstract val duration: Long
    abstract val adBreakPosition: AdPosition
    abstract val startTime: Long

    data class Original(
        override val identifier: String,
        val adsData: List<AdData>,
        override val duration: Long,
        override val adBreakPosition: AdPosition,
        val adPlayerType: AdPlayerType,
        val adStreamType: AdStreamType,
        val adOrigin: AdOrigin,
        val startTimeIndicatorInStream: Long,
    ) : AdBreakData() {
        override val ads: List<AdData> get() = adsData
        override val startTime: Long get() = startTimeIndicatorInStream
    }

    /** A break whose start was moved to content time; originalStartTime is where it stood in the stream. */
    data class SSAIModified(
        override val identifier: String,
        override val ads: List<AdData>,
        override val duration: Long,
        override val adBreakPosition: AdPosition,
        override val startTime: Long,
        val originalStartTime: Long,
    ) : AdBreakData()
}
