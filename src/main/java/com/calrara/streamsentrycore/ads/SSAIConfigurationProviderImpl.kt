/*
 * Picks the server-side ad insertion setup for a playback type. Linear, single live event, VOD and
 * clip playback all get the same automatic MediaTailor configuration, built from the URL given to
 * the constructor with false as its second argument.
 */
package com.calrara.streamsentrycore.ads

import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.sdk.addon.SSAIConfigurationProvider

class SSAIConfigurationProviderImpl(mediaTailorUrl : String) : SSAIConfigurationProvider {

    private val url : String = mediaTailorUrl

    override fun configurationForType(playbackType: CommonPlaybackType): SSAIConfiguration? {
        return when (playbackType) {
            CommonPlaybackType.Linear -> SSAIConfiguration.MediaTailor.AutomaticMediaTailor(url = url, false)

            CommonPlaybackType.SingleLiveEvent,
            CommonPlaybackType.Vod, CommonPlaybackType.Clip, -> SSAIConfiguration.MediaTailor.AutomaticMediaTailor(
                url = url, false
            )

            else -> throw NotImplementedError()
        }
    }
}
