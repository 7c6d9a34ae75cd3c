// Stand-in for the player core's ad model (not served by Maven Central).
package com.sky.core.player.addon.common.ads

import com.sky.core.player.addon.common.metadata.ConvivaAdInsights

data class AdData(
    val title: String,
    val id: String,
    val advertiser: String,
    val duration: Long,
    val status: AdStatus,
    val adPosition: AdPosition,
    val skipOffset: Long,
    val comscoreAdTagUrl: String?,
    val convivaAdInsights: ConvivaAdInsights?,
    val creativeId: String?,
    val adVerificationData: List<*>?,
)
