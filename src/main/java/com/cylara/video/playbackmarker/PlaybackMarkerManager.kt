/*
 * Saves per-video playback markers as JSON strings in a private "playback_markers" preferences
 * file, keyed "marker_" plus the video id. initialize must run first, because setMarker and
 * getMarker use the lateinit prefs. Later calls to initialize are ignored.
 */
package com.cylara.video.playbackmarker

import android.content.Context
import android.content.SharedPreferences
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

object PlaybackMarkerManager {
  private lateinit var prefs: SharedPreferences
  private var initialized = false
  private val json = Json { ignoreUnknownKeys = true }

  /**
   * Initialize the singleton manager for setting and getting markers
   */
  fun initialize(context: Context) {
    if (initialized) return

    prefs = context.getSharedPreferences("playback_markers", Context.MODE_PRIVATE)

    initialized = true
  }

  /**
   * Sets the playback marker for a particular video
   */
  fun setMarker(videoId: String, time: Double) {
    val marker = PlaybackMarker(
      time = time,
      lastUpdated = System.currentTimeMillis(),
    )

    val jsonString = json.encodeToString(PlaybackMarker.serializer(), marker)
    prefs.edit().putString("marker_$videoId", jsonString).apply()
  }

  /**
   * Gets the playback marker for a particular video
   */
  fun getMarker(videoId: String): PlaybackMarker? {
    val jsonString = prefs.getString("marker_$videoId", null) ?: return null

    return try {
      // Malformed JSON, or a stored "null", gives null instead of throwing. Unknown keys are
      // skipped.
      json.decodeFromString(PlaybackMarker.serializer().nullable, jsonString)
    } catch (error: Exception) {
      null
    }
  }
}
