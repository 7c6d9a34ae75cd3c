/*
 * Maps a Stream into LiveAudioService's playback data, copying its URL, station, program and
 * tracking fields into NBCAudioInfo.
 */
@file:JvmName("LiveSectionKt")

package com.cylara.composables.listentab.ui.models

import com.cylara.model.structures.NBCAudioInfo
import com.cylara.utils.LiveAudioService

/**
 * Fields are copied straight off the Stream: when program is null, the program name, title and
 * controller image all become null, while missing Adobe or comScore tracking becomes an empty map
 * and missing mParticle tracking stays null.
 */
fun Stream.toLiveAudioData(): LiveAudioService.LiveAudioData {
    // program?.title feeds both the audio info's program and programTitle, so the two always carry
    // the same value.
    return LiveAudioService.LiveAudioData(
        audioInfo = NBCAudioInfo(
            streamUrl = streamUrl,
            station = station,
            program = program?.title,
            duration = duration,
            guideId = guideId,
            adobeMap = tracking?.adobe?.toMap() ?: emptyMap(),
            comscore = tracking?.comscore?.toMap() ?: emptyMap(),
            mparticle = tracking?.mparticle?.toMap()
        ),
        fullScreenImage = background,
        controllerImage = program?.tease,
        programTitle = program?.title,
        podcastAudio = isPodcast
    )
}
