/*
 * Holds mutable per-session playback flags: muted state, and captions, which are off by default.
 */
package com.cylara.composables.media

data class SessionState(
    var isMuted: Boolean,
    var enableCaptions: Boolean = false,
)
