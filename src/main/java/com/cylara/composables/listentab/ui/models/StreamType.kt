/*
 * Names the two kinds of stream in the listen tab: live broadcasts and podcasts.
 */
package com.cylara.composables.listentab.ui.models

/**
 * Enum representing the type of stream.
 * @property LIVE Represents a live stream.
 * @property PODCAST Represents a podcast stream.
 */
enum class StreamType {
    LIVE,
    PODCAST,
}
