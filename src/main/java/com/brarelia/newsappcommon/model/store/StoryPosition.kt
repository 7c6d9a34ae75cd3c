package com.brarelia.newsappcommon.model.store

/**
 * Equality and hashing include itemId and position even though only feedId is public.
 */
data class StoryPosition(private val itemId: String, val feedId: String, private val position: Int)
