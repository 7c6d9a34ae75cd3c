package com.cylara.activities.embedlivevideo

/**
 * Where the live embed's video shows: the tease image, the inline embed, fullscreen, picture in
 * picture, or the error overlay.
 */
enum class VideoDisplayMode {
    TEASE,
    EMBED,
    FULLSCREEN,
    PIP,
    ERROR
}
