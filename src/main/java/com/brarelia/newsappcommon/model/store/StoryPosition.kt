package com.brarelia.newsappcommon.model.store

/**
 * Equality and hashing include itemId even though only feedId and position are public.
 */
data class StoryPosition(private val itemId: String, val feedId: String, val position: Int)
