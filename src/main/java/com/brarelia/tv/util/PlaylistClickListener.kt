package com.brarelia.tv.util

/**
 * Told when the user picks an item of a playlist row.
 */
interface PlaylistClickListener {
    fun clickedPlaylistItem(collectionId: String, itemId: String)
}
