package com.cylara.activities.embedlivevideo

/**
 * How the live video was started: not yet, auto-played inline, or only in fullscreen.
 */
enum class PlayingMode {
    UNDETERMINED,
    AUTO_PLAY,
    FULLSCREEN_ONLY
}
