/*
 * Immutable value recording an item's position within a feed.
 */
package com.brarelia.newsappcommon.neomodel.store

data class StoryPosition(
        private val itemId: String,
        val feedId: String,
        private val position: Int
)
