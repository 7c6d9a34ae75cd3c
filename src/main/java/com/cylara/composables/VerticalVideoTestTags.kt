/*
 * Adds the index as a suffix; index 0 gives "vertical-video-playlist-item-0".
 */
package com.cylara.composables

object VerticalVideoTestTags {
    fun verticalVideoPlaylistItem(index: Int): String = "vertical-video-playlist-item-$index"
}
