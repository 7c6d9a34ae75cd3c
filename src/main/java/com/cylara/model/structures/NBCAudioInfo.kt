package com.cylara.model.structures

/**
 * One playable audio stream for the audio service, the cast receiver and analytics: stream URL,
 * station, program, duration (ms), guide id and the tracking maps.
 */
data class NBCAudioInfo(
    val streamUrl: String?,
    val station: String?,
    val program: String?,
    val duration: Long?,
    val guideId: String?,
    val adobeMap: Map<String?, String?>,
    val comscore: Map<String?, String?>,
    val mparticle: Map<String?, String?>? = null
) {
    val title: String? get() = program

    val description: String? get() = station
}
