package com.cylara.utils

/**
 * Events engaged through [ApptentiveHelper]; the value is the event name sent to Apptentive.
 */
enum class ApptentiveEvent(val value: String) {
    VIDEO_TAPPED("video_tapped"),
    VIDEO_COMPLETE("video_complete"),
    VIDEO_CLOSE("video_close"),
    LISTEN_AUDIO("listen_audio"),
    LISTEN_AUDIO_STOP("listen_audio_stop")
}
