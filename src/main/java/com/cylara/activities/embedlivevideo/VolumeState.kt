/*
 * Whether the live embed's audio is off; EmbedVideoState starts MUTED.
 */
package com.cylara.activities.embedlivevideo

enum class VolumeState {
    MUTED,
    UNMUTED
}
