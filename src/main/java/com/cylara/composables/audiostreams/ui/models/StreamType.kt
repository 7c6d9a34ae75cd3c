/*
 * Lists the two kinds of audio stream: live and podcast.
 */
package com.cylara.composables.audiostreams.ui.models

enum class StreamType {
    LIVE,
    PODCAST;
}
