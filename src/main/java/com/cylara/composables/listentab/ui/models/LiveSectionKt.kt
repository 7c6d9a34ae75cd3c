package com.cylara.composables.listentab.ui.models

import com.cylara.model.structures.NBCAudioInfo
import com.cylara.utils.LiveAudioService

/**
 * Missing tracking maps become empty maps rather than null, while the mParticle value passes
 * through as is. The program title fills both program and episodeName.
 */
fun Stream.toLiveAudioData(): LiveAudioService.LiveAudioData {
    return LiveAudioService.LiveAudioData(
        audioInfo = NBCAudioInfo(
            streamUrl = streamUrl,
            station = station,
            program = program?.title,
            duration = duration,
            guideId = guideId,
            trackingAdobe = tracking?.adobe?.toMap() ?: emptyMap(),
            trackingComscore = tracking?.comscore?.toMap() ?: emptyMap(),
            trackingMParticle = tracking?.mparticle
        ),
        stationLogo = background,
        showName = program?.tease,
        episodeName = program?.title,
        showFullPlayerButton = isPodcast
    )
}
