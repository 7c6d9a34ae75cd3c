/*
 * Converts a Stream into the AudioService.AudioData that the audio player uses.
 */
package com.cylara.composables.audiostreams.ui.models

import com.cylara.model.structures.NBCAudioInfo
import com.cylara.utils.AudioService

/**
 * Missing adobe or comscore tracking becomes an empty map. A missing program leaves the title,
 * audioTitle and progression null.
 */
fun Stream.toAudioData() = AudioService.AudioData(
    audio = NBCAudioInfo(
        audioUrl = streamUrl,
        audioProgramName = station,
        audioTitle = program?.title,
        audioLength = duration,
        guid = guideId,
        adobe = tracking?.adobe?.toMap() ?: mapOf(),
        comscore = tracking?.comscore?.toMap() ?: mapOf(),
        mparticle = tracking?.mparticle
    ),
    image = background,
    progression = program?.tease,
    title = program?.title,
    isTuneIn = isTuneIn,
    isPodcast = isPodcast
)
