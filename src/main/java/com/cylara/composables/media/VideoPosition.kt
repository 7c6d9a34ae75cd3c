package com.cylara.composables.media

/**
 * Where a clip sits in the vertical playlist (SINGLE: the only one); INLINE is a clip shown
 * outside the pager.
 */
enum class VideoPosition {
    SINGLE,
    BEGINNING,
    MIDDLE,
    END,
    INLINE
}
