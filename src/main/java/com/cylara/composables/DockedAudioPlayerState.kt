package com.cylara.composables

/**
 * State of the docked audio player. NOT_INITIALIZED and CLOSED keep the player hidden.
 */
enum class DockedAudioPlayerState {
    NOT_INITIALIZED,
    STOPPED,
    LOADING,
    BUFFERING,
    PLAYING,
    PAUSED,
    RETRY,
    ERROR,
    CLOSED
}
