/*
 * Maps a Stream into LiveAudioService's playback data, copying its URL, station, program and
 * tracking fields into NBCAudioInfo.
 */
@file:JvmName("LiveSectionKt")

package com.cylara.composables.listentab.ui.models

import com.cylara.model.structures.NBCAudioInfo
import com.cylara.utils.LiveAudioService

fun Stream.toLiveAudioData() = LiveAudioService.LiveAudioData(
    audioInfo = NBCAudioInfo(
        url = streamUrl,
        station = station,
        title = program?.title,
        type = duration,
        audioServerId = guideId,
        adobeTag = tracking?.adobe?.toMap() ?: emptyMap(),
        comscoreTag = tracking?.comscore?.toMap() ?: emptyMap(),
        mparticleEvent = tracking?.mparticle,
    ),
    image = background,
    tease = program?.tease,
    program = program?.title,
    isPodcast = isPodcast,
)
