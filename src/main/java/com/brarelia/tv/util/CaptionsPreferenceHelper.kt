package com.brarelia.tv.util

/**
 * Names of the caption preferences; the edge style is stored as its ordinal under "captions_edge".
 */
object CaptionsPreferenceHelper {
    enum class EdgeStyle { NONE, DROP_SHADOW, OUTLINE }
}
