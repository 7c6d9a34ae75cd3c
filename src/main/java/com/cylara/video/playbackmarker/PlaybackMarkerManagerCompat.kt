/*
 * Decodes the JSON strings that held playback markers in the older SharedPreferences storage. The
 * migration reads them this way. The Json instance ignores unknown keys, so extra fields in old
 * values do not make decoding fail.
 */
package com.cylara.video.playbackmarker

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

internal object PlaybackMarkerManagerCompat {

    private val json = Json { ignoreUnknownKeys = true }

    @Serializable
    data class KotlinxPlaybackMarker(
        val time: Double,
        val lastUpdated: Long
    )

    object KotlinxPlaybackMarkerSerializer {
        fun decode(s: String): KotlinxPlaybackMarker {
            return json.decodeFromString<KotlinxPlaybackMarker>(s)
        }
    }
}
