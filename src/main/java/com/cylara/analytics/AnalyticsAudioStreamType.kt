/*
 * Names the two audio stream kinds with their analytics label text.
 */
package com.cylara.analytics

enum class AnalyticsAudioStreamType(val value: String) {
    LIVE("TuneIn Audio Stream"),
    PODCAST("Podcast")
}
